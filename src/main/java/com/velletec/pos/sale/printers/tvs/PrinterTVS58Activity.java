package com.velletec.pos.sale.printers.tvs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import android.database.sqlite.SQLiteDatabase;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.util.List;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import java.io.File;

/**
 * Prints documents and reports through PrintfManager. Layout assumes 32 characters per line.
 */
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {
    private ApplicationPermissions permissions;

    private static final int REQUEST_PERMISSION = 100;
    private PrintfManager printfManager;
    private TextView tvPrinter, tvPrintCount, tvMessage;
    private View btnPrint, btnCancel, vw_PrintCount;

    private int ID;
    private String FROM, Type;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext = null;
    /**
     * This starts empty and each block appends it as its divider line, so with this value no
     * divider text is printed.
     */
    private String seperator = "";
    private String seperator_ = "";
    /**
     * Both methods read row 0 of this cursor by fixed column index (3–18 and 39), so it must be
     * open and non-empty before either runs.
     */
    private Cursor crCompany = null;
    /**
     * Number of decimals used in every amount format, so 2 gives "%.2f".
     */
    /**
     * Decimal places for ledger-statement amounts. 2 builds the format "%.2f".
     */
	/**
	 * Number of decimals used for every amount, inserted into a "%.Nf" format; the default 2 gives
	 * "%.2f".
	 */
    /**
     * Number of decimal places used for every printed amount.
     */
    /**
     * currencyNOD sets the decimals of the money total, 2 unless changed. The per-item quantity
     * decimals come from the query instead.
     */
    private int currencyNOD = 2;
    private int printMaxLimit = 0;

    /**
     * Paper feed amounts sent before and after every print job.
     */
    private int topTear = 0, bottomTear = 0;
    private boolean isEstimate = false;

    private Bitmap logoimg = null;
    private String SAQRString = "";
    /**
     * These are set while the sales and sales return masters are read, and used by the IRN blocks
     * at the end.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    private void PrintMposData() {
        if (crCompany != null) {
            crCompany.close();
        }
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        if (dbUtils.isPrintGodownAddress()) {
            crCompany.close();
            // The summary header reads this cursor by column position (3 display name, 4 to 6
            // address lines, 7 PIN, 8 and 9 phone fields, 10 mail, 12 tax number, 39 excise
            // number), so the order of this select list must stay in step with the CompanyMaster
            // layout the plain query returns. Each godown value wins through ifnull and falls back
            // to the company value only when the godown column is NULL.
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName," +
                            "ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1," +
                            "ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3," +
                            "ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone," +
                            "ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email," +
                            "CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId," +
                            "ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State," +
                            "isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2," +
                            "FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo," +
                            "ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl," +
                            "ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
                            " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                            " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                    new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
        }

        //FEED PAPER
        printfManager.printfWrap(topTear);

        // A type not listed prints nothing between the two feeds. A null Type throws from the
        // string switch before the closing feed.
        switch (Type) {
            case "SALES":
                // Estimates use the same layout whatever SRR is, and they never update the print
                // count. Only issued documents are counted; reports are not.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        if (creatSalesData())
                            updatePrintCount(false);
                    } else {
                        creatEstimateSalesData();
                    }
                } else {
                    if (!isEstimate) {
                        if (creatSRRData())
                            updatePrintCount(false);
                    } else {
                        creatEstimateSalesData();
                    }
                }
                break;
            case "SALESRETURN":
                if (creatSalesReturnData())
                    updatePrintCount(false);
                break;
            case "SALESREPORT":
                creatSalesReportData();
                break;
            case "RECEIPT":
                if (creatReceiptData())
                    updatePrintCount(false);
                break;
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "DAILYACTIVITYSUMMARY":
                // The boolean result is ignored here, so a failed or skipped summary still gets
                // both paper feeds.
                creatDailyActiveSummaryData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "ORDER":
                // The detailed order layout is not counted as a print; only the plain order layout
                // is.
                if (dbUtils.isPrintODetailsOnly()) {
                    creatSalesOrderDetailsData();
                } else {
                    if (creatSalesOrderData())
                        updatePrintCount(false);
                }
                break;
            case "ORDERREPORT":
                creatOrderReportData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "GRN/GRV":
                creatGRNGRVData();
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;
        }

        //FEED PAPER
        printfManager.printfWrap(bottomTear);
    }

    /**
     * Prints the company header followed by per-section totals for the day. A section appears only
     * when its permission flag is 1.
     */
    private boolean creatDailyActiveSummaryData() {
        String seperator_Pattern = Utils.getSeperatorline("_", 12);
        StringBuilder Amt = new StringBuilder();
        String DataDate = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData summaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");

        // Without summary data nothing is printed, yet true is returned and the caller still feeds
        // paper.
        if (summaryData == null) {
            return true;
        }

        try {
            Amt.delete(0, Amt.length());

            // If no row matched (for example, no godown with that name, compared
            // case-insensitively), the move fails and the first getString throws. The catch below
            // then shows the error and nothing of the report body is printed.
            crCompany.moveToPosition(0);
            // The logo needs the isLogoInPrint flag, a loaded bitmap and a non-empty getLogoUrl() value. A bitmap
            // print failure is swallowed so the text still prints.
            if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                try {
                    printfManager.printBitmap(logoimg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every centred line follows this pattern: the offset for a 32-column line, minus half
            // the text length, sent as leading spaces. The half uses integer division, so an
            // 11-character name gives 5.
            int space = PrintfManager.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
            printfManager.printTabSpace(space);
            printfManager.printf_bold_size(crCompany.getString(3) + "\n", 18, true);


            if (crCompany.getString(4).trim().length() > 0) {
                space = PrintfManager.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
            }
            if (crCompany.getString(5).trim().length() > 0) {
                space = PrintfManager.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
            }
            if (crCompany.getString(6).trim().length() > 0) {
                space = PrintfManager.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
            }

            if (crCompany.getString(7).trim().length() > 0) {
                // The "PIN " prefix is included in the length used for centring.
                space = PrintfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - ((("PIN " + crCompany.getString(7))).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
            }

            // Two fields are joined with a comma only when both are non-blank, giving "A,B", "A"
            // or "B". The line is skipped when both are blank.
            String contactMobileNo = "";
            if (crCompany.getString(16).trim().length() > 0) {
                contactMobileNo = crCompany.getString(16).trim();
            }
            if (crCompany.getString(18).trim().length() > 0) {
                if (contactMobileNo.trim().length() > 0)
                    contactMobileNo = contactMobileNo + "," + crCompany.getString(18).trim();
                else
                    contactMobileNo = crCompany.getString(18).trim();
            }
            if (contactMobileNo.trim().length() > 0) {
                space = PrintfManager.getTextCenterLeft(32, contactMobileNo) - (contactMobileNo.length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(contactMobileNo + "\n", 12, true);
            }

            String phoneno = "";
            if (crCompany.getString(8).trim().length() > 0) {
                phoneno = crCompany.getString(8).trim();
            }
            if (crCompany.getString(9).trim().length() > 0) {
                if (phoneno.trim().length() > 0)
                    phoneno = phoneno + "," + crCompany.getString(9).trim();
                else
                    phoneno = crCompany.getString(9).trim();
            }
            if (phoneno.trim().length() > 0) {
                space = PrintfManager.getTextCenterLeft(32, phoneno) - (phoneno.length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(phoneno + "\n", 12, true);
            }

            if (crCompany.getString(10).trim().length() > 0) {
                space = PrintfManager.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
            }
            if (crCompany.getString(12).trim().length() > 0) {
                // The label is GSTIN when gstTax is 1 and TRN otherwise. The label is part of the
                // centred text, so it counts toward the width.
                space = PrintfManager.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) -
                        ((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
            }

            if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                space = PrintfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - (("EXCISE NO:" + crCompany.getString(39)).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
            }

            int space1 = PrintfManager.getTextCenterLeft(32, "DAILY ACTIVITY SUMMARY REPORT") - ("DAILY ACTIVITY SUMMARY REPORT".length() / 2);
            printfManager.printTabSpace(space1);
            printfManager.printf_bold_size("DAILY ACTIVITY SUMMARY REPORT" + "\n", 12, true);

            // The whole body is built into one buffer and sent as a single normal-weight print at
            // size 12.
            Amt.delete(0, Amt.length());
            Amt.append(seperator);
            Amt.append("User : " + dbUtils.getUserName() + "\n");
            Amt.append("Godown : " + dbUtils.getGodown() + "\n");
            Amt.append("Date : " + DataDate + "\n");
            Amt.append(seperator);
            if (permissions.sales == 1) {
                Amt.append("SALES\n");
                // Each row is a 20-column left-aligned label plus a 12-column right-aligned
                // amount, filling the 32-column line. With currencyNOD 2, an amount of 1234.5
                // prints as "1234.50" at the right edge. Neither width truncates, so longer text
                // pushes the row past 32 columns.
                Amt.append(String.format("%-20s", "Credit Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCreditTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "Cash Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCashTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "UPI Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesUPITotAMT)) + "\n");
                Amt.append(String.format("%-20s", "Card Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCardTotAMT)) + "\n");
                // Twenty blank columns place the underscore rule under the amount column only,
                // just above the total.
                Amt.append(String.format("%20s", ""));
                Amt.append(seperator_Pattern);

                Amt.append(String.format("%-20s", "Total Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesTotAMT)) + "\n");
            }

            if (permissions.salesOrder == 1) {
                Amt.append("ORDER\n");
                Amt.append(String.format("%-20s", "Sales Order AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.orderTotAMT)) + "\n");
            }

            if (permissions.receipt == 1) {
                Amt.append("RECEIPT\n");
                Amt.append(String.format("%-20s", "Cash Receipt AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.CashTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "Cheque Receipt AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.ChequeTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "UPI Receipt AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.UPITotAMT)) + "\n");

                // The discount row appears only when isAddDiscInReceipt() is true. The total below is printed from
                // receiptTotAMT as given, not summed from these rows.
                if (dbUtils.isAddDiscInReceipt()) {
                    Amt.append(String.format("%-20s", "Total Disc AMT"));
                    Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
                }

                Amt.append(String.format("%20s", ""));
                Amt.append(seperator_Pattern);

                Amt.append(String.format("%-20s", "Total Receipt AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotAMT)) + "\n");
            }

            if (permissions.payment == 1) {
                Amt.append("PAYMENT\n");
                Amt.append(String.format("%-20s", "Cash Payment AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payCashTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "Cheque Payment AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payChequeTotAMT)) + "\n");


                Amt.append(String.format("%20s", ""));
                Amt.append(seperator_Pattern);

                Amt.append(String.format("%-20s", "Total Payment AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payTotAMT)) + "\n");
            }

            if (permissions.salesReturn == 1) {
                Amt.append("SALES RETURN\n");
                Amt.append(String.format("%-20s", "Sales Return AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.srTotAMT)) + "\n");
            }

            // Expenses print regardless of any permission flag, unlike the sections above.
            Amt.append("EXPENSES\n");
            Amt.append(String.format("%-20s", "Total Exp.AMT"));
            Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.pettyExpToT)) + "\n");

            Amt.append(seperator);
            printfManager.printf_bold_size(Amt.toString(), 12, false);
            Amt.delete(0, Amt.length());
        } catch (Exception e) {
            // The exception text is shown on screen. Lines already sent to the printer before the
            // failure stay printed.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }



/**
 * Screen that prints sales receipts on a 58 mm printer; every formatted row is padded to 32
 * characters, the printer's line width (7+6+13+6, 12+2+18, 12+20, 10+2+20).
 */

	// Builds the estimate sales receipt and sends it to the 58 mm printer.
	private boolean creatEstimateSalesData(){
		StringBuilder strBuilder = new StringBuilder();
		int SID = ID;
		boolean allowOnlyRate = dbUtils.isEstHideKeyWord();
		String restrict = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
		try{
			int RID=0,RECID=0;
			double VoucherAmount = 0.0;
			double salesReturnAmount = 0.0, receiptAmount = 0.0;
			String paymentMode = "Credit";
			int PID = 0;
			// When SRR is 1, ID is a CombinedEntryMaster row that points to a sale, a return and a
			// receipt. Otherwise ID is the sale itself, and RID and RECID stay 0, so the return
			// and receipt parts are skipped.
			if(permissions.SRR == 1) {
				Cursor crMaster = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?",new String[]{dbUtils.getCompanyId(),String.valueOf(ID)});
				if(crMaster != null){
					if(crMaster.getCount() > 0){
						crMaster.moveToPosition(0);
						crMaster.getInt(0);
						SID = crMaster.getInt(1);
						RID = crMaster.getInt(2);
						RECID = crMaster.getInt(3);
					}
					crMaster.close();
				}
			}
			Cursor crVoucherMaster = null, crDetails = null, crLedgerDetails = null,crSubTotal=null;
			if(SID > 0){
				String query = "";
				String itemName = "sd.ItemName";
				String[] detailArgs = new String[]{String.valueOf(SID)};
				if(allowOnlyRate){
					// the text to strip is bound as a parameter, not written into the SQL
					itemName = "replace(upper(sd.ItemName),?,'')";
					// The placeholder inside replace() comes before MID=?, so restrict must be the
					// first argument.
					detailArgs = new String[]{restrict, String.valueOf(SID)};
				}
				query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
						"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName" +
						" from SalesMaster  where _id =? and CompanyId=?";
				crVoucherMaster = db.rawQuery(query,new String[]{String.valueOf(SID),dbUtils.getCompanyId()});
				// The sd.* column order fixes the indices read below: 1 name, 3 Qty, 4 fQty, 5
				// Unit, 18 IncRate, 19 InTotalAmt, 21 SecondUnit, 22/23 unit decimals, 26-28 extra
				// fields. Adding a column shifts them.
				query = "Select sd.ItemID,"+itemName+",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval," +
						"sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty," +
						"sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*"+
						"(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
						"ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
						"ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"+
						"ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"+
						"ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
						" from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "+
						" LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
				crDetails = db.rawQuery(query,detailArgs);
				String tableName = "SalesLedgerDetails";
				if(permissions.taxSeprate == 1){
					tableName = "SalesLedgerDetails2";
				}
				// Only nonzero Discount rows are read; the OR test also drops NULL amounts.
				query = "Select Ledger,ifnull(Rate,0) as Rate,Amount from "+tableName+" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') " ;
				crLedgerDetails = db.rawQuery(query,new String[]{String.valueOf(SID)});
				query = "Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?";
				crSubTotal = db.rawQuery(query,new String[]{String.valueOf(SID)});
				if(crVoucherMaster != null){
					if(crVoucherMaster.getCount() >0){
						strBuilder.delete(0,strBuilder.length());
						// crCompany must already be open. A null here is caught below and shown as
						// the error message.
						crCompany.moveToPosition(0);
						crVoucherMaster.moveToPosition(0);
						if(dbUtils.getCompanyName2().length() > 0){
							String header =  dbUtils.getCompanyName2();
							int l = header.length();
							// 32 is the line width used for centring.
							int center = PrintfManager.getTextCenterLeft(32,header);
							int step = (center - (l / 2));
							printfManager.printTabSpace(step); // first space
							printfManager.printf_bold_size(header+"\n",0x10,true);//center
						}
						String header =  dbUtils.getEstPrintLabel();
						int l = header.length();
						int center = PrintfManager.getTextCenterLeft(32,header);
						int step = (center - (l / 2));
						printfManager.printTabSpace(step); // first space
						printfManager.printf_bold_size(header+"\n",0x0c,true);//center
						strBuilder.delete(0,strBuilder.length());

						strBuilder.append(seperator);
						boolean showSerialNo = false;
						if(dbUtils.isEstBillNo()){
							strBuilder.append("NO."+crVoucherMaster.getString(0)+"\n");
							showSerialNo = true;
						}
						if(dbUtils.isEstBillDate()) {
							strBuilder.append(String.format("%-16s", "DATE " + crVoucherMaster.getString(1)) + "\n");
							strBuilder.append(String.format("%-16s", "TIME " + crVoucherMaster.getString(2)) + "\n");
							showSerialNo = true;
						}
						if(showSerialNo){
							strBuilder.append(seperator);
						}

						if(dbUtils.isEstPrintWithCustDetails()) {
							strBuilder.append(String.format("%-10s", "Customer : "));
							// For the party "Cash", the entered name is printed instead when it is
							// not blank.
							strBuilder.append(((crVoucherMaster.getString(5).trim().equals("Cash")) &&  (crVoucherMaster.getString(14).trim().length() > 0)) ? crVoucherMaster.getString(14).trim()+"\n" : crVoucherMaster.getString(5) + "\n");
							if(crVoucherMaster.getString(6).trim().length() > 0){
								strBuilder.append(String.format("%-10s", ""));
								strBuilder.append(crVoucherMaster.getString(6)+"\n");
							}
							if(crVoucherMaster.getString(7).trim().length() > 0){
								strBuilder.append(String.format("%-10s", ""));
								strBuilder.append(crVoucherMaster.getString(7)+"\n");
							}
							if(crVoucherMaster.getString(8).trim().length() > 0){
								strBuilder.append(String.format("%-10s", ""));
								strBuilder.append(crVoucherMaster.getString(8)+"\n");
							}
							if(crVoucherMaster.getString(11).trim().length() > 0){
								strBuilder.append(String.format("%-10s",(permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
								strBuilder.append(crVoucherMaster.getString(11)+"\n");
							}
							strBuilder.append(seperator);
						}
						strBuilder.append(String.format("%-32s","ItemName")+"\n");
						if(dbUtils.isXFieldInPrint()) {
							strBuilder.append(String.format("%7s", dbUtils.getXField1Label()));
							strBuilder.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
						}
						strBuilder.append(String.format("%7s","Qty"));
						strBuilder.append(String.format("%6s","Unit"));
						strBuilder.append(String.format("%13s","Rate"));
						strBuilder.append(String.format("%6s","Disc")+"\n");
						strBuilder.append(String.format("%32s","Amount")+"\n");
						strBuilder.append(seperator);
						printfManager.printf_bold_size(strBuilder.toString(), 0,false);
						strBuilder.delete(0,strBuilder.length());
						boolean haveFreeItems = false;
						// The first pass prints only lines with Qty > 0 and notes any free
						// quantity. A line with both Qty and fQty appears in both sections; a line
						// with only fQty appears only under Free Items.
						for (int i = 0; i < crDetails.getCount(); i++) {
							crDetails.moveToPosition(i);
							if(crDetails.getDouble(4) > 0){
								haveFreeItems = true;
							}
							if(crDetails.getDouble(3) > 0) {
								strBuilder.append(String.format("%-32s", crDetails.getString(1)) + "\n");
								if(dbUtils.isXFieldInPrint()) {
									if(crDetails.getString(26).trim().length() > 0){
										strBuilder.append((crDetails.getDouble(27) > 0) ? String.format("%7s",crDetails.getDouble(27)) : "-");
										strBuilder.append(( (crDetails.getDouble(28) > 0) ? String.format("%7s",crDetails.getDouble(28)) : "-")+"\n");
									}
								}
								// Quantity decimals follow MUNOD, or ALTUNOD when the line's unit
								// is the second unit; both default to 3.
								int nod = crDetails.getInt(22);
								if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
									nod = crDetails.getInt(23);
								}
								strBuilder.append(String.format("%7s",String.format("%."+nod+"f", crDetails.getDouble(3))));
								strBuilder.append(String.format("%6s", crDetails.getString(5)));
								strBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(18))));
								strBuilder.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(10))) + "\n");
								strBuilder.append(String.format("%32s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
							}
						}
						if(haveFreeItems) {
							strBuilder.append("*Free Items\n");
							for (int i = 0; i < crDetails.getCount(); i++) {
								crDetails.moveToPosition(i);
								if (crDetails.getDouble(4) > 0) {
									strBuilder.append(String.format("%-32s", crDetails.getString(1)) + "\n");
									int nod = crDetails.getInt(22);
									if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
										nod = crDetails.getInt(23);
									}
									strBuilder.append(String.format("%7s",String.format("%."+nod+"f", crDetails.getDouble(4))));
									strBuilder.append(String.format("%6s", ""));
									strBuilder.append(String.format("%13s", ""));
									strBuilder.append(String.format("%6s", "") + "\n");
								}
							}
						}
						strBuilder.append(seperator);
						printfManager.printf_bold_size(strBuilder.toString(), 0,false);
						strBuilder.delete(0,strBuilder.length());
						crDetails.close();
						// This total includes ExciseAmt, which the per-line amount (InTotalAmt)
						// leaves out.
						crSubTotal.moveToPosition(0);
						strBuilder.append(String.format("%-12s", "Sub Total"));
						strBuilder.append(String.format("%2s", ":"));
						strBuilder.append(String.format("%18s", String.format("%."+currencyNOD+"f", crSubTotal.getDouble(0)))+"\n");
						double subTotal = crSubTotal.getDouble(0);
						crSubTotal.close();
						for (int i = 0; i < crLedgerDetails.getCount(); i++) {
							crLedgerDetails.moveToPosition(i);
							strBuilder.append(String.format("%-12s", crLedgerDetails.getString(0).trim()));
							strBuilder.append(String.format("%2s", ":"));
							strBuilder.append(String.format("%18s", String.format("%." + currencyNOD + "f", crLedgerDetails.getDouble(2))) + "\n");
							subTotal = subTotal + crLedgerDetails.getDouble(2);
						}
						// Round off is the voucher amount minus subtotal plus discounts. Example:
						// subtotal 101.40, discount -1.00, voucher 100.00 gives -0.40.
						double RoundOff = crVoucherMaster.getDouble(3) - subTotal;
						if(RoundOff != 0){
							strBuilder.append(String.format("%-12s", "Round off"));
							strBuilder.append(String.format("%2s", ":"));
							strBuilder.append(String.format("%18s", String.format("%."+currencyNOD+"f", RoundOff))+"\n");
						}
						crLedgerDetails.close();
						printfManager.printf_bold_size(strBuilder.toString(), 0,false);
						strBuilder.delete(0,strBuilder.length());
						strBuilder.append(String.format("%-12s","Total"));
						strBuilder.append(String.format("%20s", String.format("%."+currencyNOD+"f", crVoucherMaster.getDouble(3)))+"\n");
						printfManager.printf_bold_size(strBuilder.toString(), 14,false);
						strBuilder.delete(0,strBuilder.length());
						VoucherAmount = + crVoucherMaster.getDouble(3);
						// paymentMode stays "Credit" and PID stays 0 when no sale row is found.
						paymentMode = crVoucherMaster.getString(13).trim();
						PID = crVoucherMaster.getInt(4);
					}
					crVoucherMaster.close();
				}
				crDetails.close();
				crLedgerDetails.close();
				crSubTotal.close();
			}
			// For the return and the receipt, only the amounts are read; nothing is printed until
			// the balance block.
			if(RID > 0) {
				Cursor crSRMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(RID),dbUtils.getCompanyId()});
				if (crSRMaster != null) {
					if (crSRMaster.getCount() > 0) {
						strBuilder.delete(0,strBuilder.length());
						crCompany.moveToPosition(0);
						crSRMaster.moveToPosition(0);
						salesReturnAmount = crSRMaster.getDouble(3);

					}
					crSRMaster.close();
				}
			}
			if(RECID > 0) {
				Cursor crRecMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(RECID),dbUtils.getCompanyId()});
				if (crRecMaster != null) {
					if (crRecMaster.getCount() > 0) {
						strBuilder.delete(0,strBuilder.length());
						crCompany.moveToPosition(0);
						crRecMaster.moveToPosition(0);
						receiptAmount = crRecMaster.getDouble(3);
					}
					crRecMaster.close();
				}
			}
			// balance is overwritten in the order sale, receipt, return, so the last voucher
			// present decides the closing balance shown.
			if(dbUtils.isOutstandingInPrint()){
				printfManager.printfWrap(1);
				strBuilder.append(seperator_);
				strBuilder.append(String.format("%-10s","Prev.Bal"));
				strBuilder.append(String.format("%2s", ":"));
				double openBal = dbUtils.getOutstandingBeforeBill(PID, Type, SID);
				// Negative balances print as credit using the absolute value: -250 becomes "250.00
				// Cr". On this line the Cr/Dr mark follows the amount; on the closing Balance line
				// it comes first.
				if(openBal < 0){
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", (openBal * (-1)))+" "+getResources().getString(R.string.Cr))+"\n");
				}else if(openBal > 0){
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", openBal)+" "+getResources().getString(R.string.Dr))+"\n");
				}else{
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", openBal))+"\n");
				}
				double balance = 0;
				if(SID > 0){
					strBuilder.append(String.format("%-10s","Sales AMT"));
					strBuilder.append(String.format("%2s",":"));
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", VoucherAmount)+" "+getResources().getString(R.string.Cr))+"\n");
					balance = dbUtils.getOutstandingThroughBill(PID,"SALES",SID);
					// paid amount of a non-credit sale that has no separate receipt
					if ((!paymentMode.equals("Credit")) && (RECID <= 0)) {
						strBuilder.append(String.format("%-10s", paymentMode + " AMT"));
						strBuilder.append(String.format("%2s", ":"));
						strBuilder.append(String.format("%20s", String.format("%." + currencyNOD + "f", VoucherAmount)) + "\n");
					}
				}
				if(RECID > 0){
					strBuilder.append(String.format("%-10s","Rect AMT"));
					strBuilder.append(String.format("%2s",":"));
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", receiptAmount)+" "+getResources().getString(R.string.Dr))+"\n");
					balance = dbUtils.getOutstandingThroughBill(PID,"RECEIPT",RECID);
				}
				if(RID > 0) {
					strBuilder.append(String.format("%-10s","S.R AMT"));
					strBuilder.append(String.format("%2s",":"));
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", salesReturnAmount)+" "+getResources().getString(R.string.Dr))+"\n");
					balance = dbUtils.getOutstandingThroughBill(PID,"SALESRETURN",RID);
				}
				strBuilder.append(String.format("%-10s","Balance"));
				strBuilder.append(String.format("%2s",":"));
				if(balance < 0){
					strBuilder.append(String.format("%20s",getResources().getString(R.string.Cr)+" "+String.format("%."+currencyNOD+"f", (balance * (-1))))+"\n");
				}else if(balance > 0){
					strBuilder.append(String.format("%20s",getResources().getString(R.string.Dr)+" "+String.format("%."+currencyNOD+"f", balance))+"\n");
				}else{
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", balance))+"\n");
				}
				strBuilder.append(seperator_);
				printfManager.printf_bold_size(strBuilder.toString(), 14,false);
				strBuilder.delete(0,strBuilder.length());
			}
			return true;
		}catch (Exception e){
			tvMessage.setText(e.toString());
			return false;
		}
	}

// Builds the text of a GRN/GRV voucher and of a ledger statement and prints it.

    /**
     * Prints a GRN/GRV voucher for the master row ID in the current company. It returns false only
     * when an exception is caught, after showing it in tvMessage. With no master row it prints
     * nothing and still returns true. crCompany must already hold a row, since row 0 is read.
     */
    private boolean creatGRNGRVData() {
        StringBuilder sb = new StringBuilder();

        try {
            // Party falls back to Party when MailingName is empty. Cursor columns used below are 0
            // number, 1 date as dd-mm-yyyy, 2 time as HH:MM, 3 party and 4 narration.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Detail rows are matched only by MID, not by company.
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // The logo needs isLogoInPrint(), a loaded bitmap and a non-empty getLogoUrl(). A failure while
                    // printing it is swallowed so the text receipt still prints.
                    if (dbUtils.isLogoInPrint() && logoimg != null) {
                        if (dbUtils.getLogoUrl().length() > 0) {
                            try {
                                printfManager.printBitmap(logoimg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // The start column is getTextCenterLeft for a 32-column line less half the
                    // text length. A 10-character name subtracts 5. Every centred header line
                    // repeats this rule with its own text, prefix included.
                    int tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(3)) - crCompany.getString(3).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);

                    if (crCompany.getString(4).trim().length() > 0) {
                        tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(4)) - crCompany.getString(4).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(5)) - crCompany.getString(5).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(6)) - crCompany.getString(6).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        tab = PrintfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - ("PIN " + crCompany.getString(7)).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }
                    // Columns 16 and 18 join with a comma, skipping whichever is blank. The line
                    // is printed only if something remains.
                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address += "," + crCompany.getString(18).trim();
                        } else {
                            address = crCompany.getString(18).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        tab = PrintfManager.getTextCenterLeft(32, address) - address.length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(address + "\n", 12, true);
                    }

                    // The same join is applied to columns 8 and 9.
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address += "," + crCompany.getString(9).trim();
                        } else {
                            address = crCompany.getString(9).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        tab = PrintfManager.getTextCenterLeft(32, address) - address.length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(address + "\n", 12, true);
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(10)) - crCompany.getString(10).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }
                    // The label is GSTIN when gstTax is 1 and TRN otherwise. The label is counted
                    // in the centring length.
                    if (crCompany.getString(12).trim().length() > 0) {
                        tab = PrintfManager.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) - ((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                    }
                    // The excise line needs both EXCS set to 1 and a non-blank column 39.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            tab = PrintfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                            printfManager.printTabSpace(tab);

                            printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                        }
                    }

                    sb.append("\n");
                    // 3 is half the length of "GRN/GRV" (7 / 2 in integer division), matching the
                    // rule used for the other centred lines.
                    tab = PrintfManager.getTextCenterLeft(32, "GRN/GRV") - 3;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size("GRN/GRV" + "\n", 12, true);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    // The date is left-padded to 16 and the time right-aligned in 16, so both
                    // share one 32-column line. "DATE dd-mm-yyyy" is 15 characters.
                    sb.append(String.format("%-16s", ("DATE " + crMaster.getString(1))));
                    sb.append(String.format("%16s", ("TIME " + crMaster.getString(2))) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", ("Customer : ")));
                    sb.append(crMaster.getString(3) + "\n");
                    sb.append(String.format("%-15s", ("No Of Items : ")));
                    sb.append(crDetails.getCount() + "\n");
                    // Header widths 4 + 14 + 7 + 7 add up to the 32-column line.
                    sb.append(String.format("%-4s", ("Sln")));
                    sb.append(String.format("%-14s", ("ItemName")));
                    sb.append(String.format("%7s", ("Qty")));
                    sb.append(String.format("%7s", ("Unit")) + "\n");
                    sb.append(seperator);

                    // Body text is sent with size 0 and not bold, unlike the bold size-12 header.
                    printfManager.printf_bold_size(sb.toString(), 0, false);
                    sb.delete(0, sb.length());

                    for (int k = 0; k < crDetails.getCount(); k++) {
                        crDetails.moveToPosition(k);
                        sb.append(String.format("%-4s", ("" + (k + 1))));
                        // %-28s pads but never cuts, so an item name longer than 28 characters
                        // runs past the 32-column line. Sln (4) + name (28) = 32.
                        sb.append(String.format("%-28s", crDetails.getString(1)) + "\n");
                        // The second row of each item indents 18 blank columns so Qty (7) and Unit
                        // (7) end at column 32 under their headers.
                        sb.append(String.format("%18s", ""));
                        // This prints Qty, not eneteredQty, formatted by the shared
                        // MRApplication.decimal format.
                        sb.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
                        sb.append(String.format("%7s", crDetails.getString(4).trim()) + "\n");
                    }
                    sb.append(seperator);

                    printfManager.printf_bold_size(sb.toString(), 0, false);
                    sb.delete(0, sb.length());
                    crDetails.close();
                    // Narration prints only when isNarrationInPrint() is set and the text is not blank.
                    if (dbUtils.isNarrationInPrint()) {
                        if (crMaster.getString(4).trim().length() > 0) {
                            printfManager.printf_bold_size("\n", 14, false);

                            printfManager.printf_bold_size("Narration : " + crMaster.getString(4).trim() + "\n", 14, false);
                        }
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printfManager.printfWrap(1);
                        // This stamps the current device time, not the voucher time.
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);
                    }
                }

                crMaster.close();
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints the ledger statement passed in the intent: SERVERID (default 0), DATA and LNAME. With
     * no DATA it prints nothing and returns true. A missing LNAME or Narration throws, which shows
     * in tvMessage and returns false.
     */
    private boolean creatLSDetailsData() {
        StringBuilder sb = new StringBuilder();

        try {
            int SERVERID = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData data = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String ledgerName = getIntent().getStringExtra("LNAME");

            // Both cursors are keyed by the server id, not by ID or company.
            Cursor crDetails = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(SERVERID)});
            Cursor crLedgers = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(SERVERID)});

            if (data != null) {
                sb.delete(0, sb.length());

                crCompany.moveToPosition(0);

                if (dbUtils.isLogoInPrint() && logoimg != null) {
                    if (dbUtils.getLogoUrl().length() > 0) {
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                int tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(3)) - crCompany.getString(3).length() / 2;
                printfManager.printTabSpace(tab);

                // Here the company name uses size 18; other header lines keep 12.
                printfManager.printf_bold_size(crCompany.getString(3) + "\n", 18, true);

                if (crCompany.getString(4).trim().length() > 0) {
                    tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(4)) - crCompany.getString(4).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(5)) - crCompany.getString(5).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(6)) - crCompany.getString(6).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    tab = PrintfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - ("PIN " + crCompany.getString(7)).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                }

                String address = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    address = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address += "," + crCompany.getString(18).trim();
                    } else {
                        address = crCompany.getString(18).trim();
                    }
                }


                if (address.trim().length() > 0) {
                    tab = PrintfManager.getTextCenterLeft(32, address) - address.length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(address + "\n", 12, true);
                }

                address = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    address = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address += "," + crCompany.getString(9).trim();
                    } else {
                        address = crCompany.getString(9).trim();
                    }
                }

                if (address.trim().length() > 0) {
                    tab = PrintfManager.getTextCenterLeft(32, address) - address.length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(address + "\n", 12, true);
                }


                if (crCompany.getString(10).trim().length() > 0) {
                    tab = PrintfManager.getTextCenterLeft(32, crCompany.getString(10)) - crCompany.getString(10).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                }
                if (crCompany.getString(12).trim().length() > 0) {
                    tab = PrintfManager.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) - ((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                }

                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        tab = PrintfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                    }
                }


                // The title is built in sb so its trimmed text can be both measured and printed.
                // sb is cleared before the body is collected.
                sb.append("LEDGER STATEMENT(" + data.VchTypeMain + ")\n");

                tab = PrintfManager.getTextCenterLeft(32, sb.toString().trim()) - sb.toString().trim().length() / 2;
                printfManager.printTabSpace(tab);
                printfManager.printf_bold_size(sb.toString().trim() + "\n", 12, true);
                sb.delete(0, sb.length());
                sb.append(seperator);
                // %-32s pads each line to the full 32 columns. Longer values are not cut.
                sb.append(String.format("%-32s", ("VCH.NO : " + data.VchNo)) + "\n");
                sb.append(String.format("%-32s", ("DATE : " + data.VchDate)) + "\n");

                if (ledgerName.trim().length() > 0) {
                    sb.append(String.format("%-32s", ("Customer : " + ledgerName)) + "\n");
                }
                sb.append(seperator);

                printfManager.printf_bold_size(sb.toString(), 12, false);
                sb.delete(0, sb.length());

                // Receipt, Payment and Journal match exactly and case-sensitively. They print a
                // ledger table: Ledger 12 + Dr 10 + Cr 10 = 32 columns. Any other type prints the
                // item layout: a 32-column name line, then Qty 8 + RATE 10 + DIS% 4 + TOTAL 10 =
                // 32.
                if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    sb.append(String.format("%-12s", "Ledger"));
                    sb.append(String.format("%10s", "Dr"));
                    sb.append(String.format("%10s", "Cr") + "\n");
                } else {
                    sb.append(String.format("%-32s", "ItemName") + "\n");
                    sb.append(String.format("%-8s", "Qty"));
                    sb.append(String.format("%10s", "RATE  "));
                    sb.append(String.format("%4s", "DIS%"));
                    sb.append(String.format("%10s", "TOTAL") + "\n");
                }

                sb.append(seperator);

                if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    for (int k = 0; k < crLedgers.getCount(); k++) {
                        crLedgers.moveToPosition(k);

                        sb.append(String.format("%-12s", crLedgers.getString(0).trim()));
                        // Column 2 is DrAmount and goes first to match the Dr header; column 1 is
                        // CrAmount. With currencyNOD 2 the format is "%.2f", so 1234.5 prints as
                        // "1234.50".
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(2))));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1))) + "\n");
                    }

                    crLedgers.close();

                    sb.append(seperator);
                } else {
                    double total = 0;

                    for (int k = 0; k < crDetails.getCount(); k++) {
                        crDetails.moveToPosition(k);

                        sb.append(String.format("%-32s", crDetails.getString(1)) + "\n");
                        // Qty is the raw double joined to its unit, so 2 and "KG" print as
                        // "2.0KG". %-8s pads but never cuts, so a longer value pushes the rest of
                        // the row right.
                        sb.append(String.format("%-8s", (crDetails.getDouble(2) + crDetails.getString(3))));
                        sb.append(String.format("%10s", (String.format("%." + currencyNOD + "f", crDetails.getDouble(4)) + crDetails.getString(5))));
                        // The discount is the raw double in 4 columns: 10.0 fills them exactly,
                        // and a wider value shifts TOTAL right.
                        sb.append(String.format("%4s", (crDetails.getDouble(6))));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(7))) + "\n");

                        // The subtotal sums the unrounded Amount values, not the rounded strings
                        // printed per line.
                        total += crDetails.getDouble(7);
                    }

                    crDetails.close();

                    sb.append(seperator);

                    sb.append(String.format("%-10s", "S.Total"));
                    sb.append(String.format("%2s", ":"));
                    // S.Total: 10 + 2 + 20 = 32 columns.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", total)) + "\n");

                    for (int k = 0; k < crLedgers.getCount(); k++) {
                        crLedgers.moveToPosition(k);

                        sb.append(String.format("%-10s", crLedgers.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // Each ledger line shows its Cr amount, or its Dr amount when Cr is
                        // exactly zero; 10 + 2 + 20 columns make 32.
                        sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1) == 0 ? crLedgers.getDouble(2) : crLedgers.getDouble(1))) + "\n");
                    }

                    sb.append(String.format("%-10s", "Total"));
                    sb.append(String.format("%2s", ":"));
                    // The grand total comes from the statement data, not from the printed lines,
                    // so the lines above need not add up to it. CrAmount is used unless it is
                    // exactly zero, then DrAmount.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", data.CrAmount == 0 ? data.DrAmount : data.CrAmount)) + "\n");

                    crLedgers.close();
                }

                if (data.Narration.trim().length() > 0) {
                    sb.append("\n");

                    sb.append("Narration : " + data.Narration.trim() + "\n");
                }

                // The whole body goes to the printer in one call at size 8.
                printfManager.printf_bold_size(sb.toString(), 8, false);
                sb.delete(0, sb.length());
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

/**
 * Prints ledger statement and sales order reports through PrintfManager, laid out for a
 * 32-character receipt line.
 */
	
	/**
	 * Prints a ledger statement for the date range and filter passed in the intent: company
	 * header, one two-line block per voucher, then the opening, current and closing totals.
	 * Returns false after showing the exception text in tvMessage.
	 */
	private boolean creatLSReportData()
	{
		StringBuilder sb=new StringBuilder();
		try
		{
			String strBuff="";
			
			String strFilter = getIntent().getStringExtra("FILTER");
			String lname = getIntent().getStringExtra("LNAME");
			String strFrom = getIntent().getStringExtra("FROMDATE");
			String strTo = getIntent().getStringExtra("TODATE");
			
			
			double openingBalance = getIntent().getDoubleExtra("OPENINGBAL",0);
			getIntent().getDoubleExtra("CURRENTBAL",0);
			double closingBalance = getIntent().getDoubleExtra("CLOSINGBAL",0);
			
			double totalCR=getIntent().getDoubleExtra("CRTOTAL",0);
			double totalDR=getIntent().getDoubleExtra("DRTOTAL",0);
			
			// values are bound as parameters so quotes in the ledger name cannot break the query
			Cursor crParams = db.rawQuery("Select ?,?,?",
					new String[] { String.valueOf(lname), String.valueOf(strFrom), String.valueOf(strTo) });
			Cursor cr = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster " +
                    " WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",
					new String[] { strFrom, strTo, dbUtils.getCompanyId(), "%" + strFilter + "%", "%" + strFilter + "%" });
			
			// A SELECT with no FROM always returns exactly one row, so this block runs even when
			// no voucher matches; the header and totals still print and only the voucher rows are
			// empty.
			if (crParams != null) 
			{
				if (crParams.getCount() > 0) 
				{
					sb.delete(0, sb.length());
					// crCompany must already be open with at least one row. Its fields are read by
					// fixed column index (3 to 18, and 39), so its column order must not change.
					crCompany.moveToPosition(0);
					crParams.moveToPosition(0);

					 // The logo prints only when all three conditions hold. A failure while
					 // printing it is logged and the text report continues.
					 if(dbUtils.isLogoInPrint() && logoimg!=null  && dbUtils.getLogoUrl().length()>0)
	                 {
	                     try
	                     {
	                         printfManager.printBitmap(logoimg);
	                     }
	                     catch(Exception exe)
	                     {
	                         exe.printStackTrace();
	                     }
	                 }
					 
					 
					    // Receipt lines are 32 characters wide, and each column set below adds up
					    // to it: 10+10+12, 8+12+12, 12+20, 26+6.
					    int printerPAGE_WIDTH=32;
						
						strBuff=crCompany.getString(3);
						int moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
						printfManager.printTabSpace(moveleft);
						printfManager.printf_bold_size(strBuff+"\n", 12,true);
						
						if(crCompany.getString(4).trim().length()>0)
						{
							strBuff=crCompany.getString(4);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(5).trim().length()>0)
						{
							strBuff=crCompany.getString(5);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						
						if(crCompany.getString(6).trim().length()>0)
						{
							strBuff=crCompany.getString(6);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(7).trim().length()>0)
						{
							strBuff="PIN "+crCompany.getString(7);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						// The two address parts are joined with a comma, and blank parts are
						// skipped. "A" and "B" give "A,B", and only "B" gives "B". The line prints
						// only if something remains.
						String addr="";
						if(crCompany.getString(16).trim().length()>0)
							addr=crCompany.getString(16).trim();
						if(crCompany.getString(18).trim().length()>0)
						{
							if(addr.trim().length()>0)
								addr+=","+crCompany.getString(18).trim();
							else
								addr=crCompany.getString(18).trim();
						}
						if(addr.trim().length()>0)
						{
							strBuff=addr;
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						addr="";
						if(crCompany.getString(8).trim().length()>0)
							addr=crCompany.getString(8).trim();
						if(crCompany.getString(9).trim().length()>0)
						{
							if(addr.trim().length()>0)
								addr+=","+crCompany.getString(9).trim();
							else
								addr=crCompany.getString(9).trim();
						}
						if(addr.trim().length()>0)
						{
							strBuff=addr;
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(10).trim().length()>0)
						{
							strBuff=crCompany.getString(10);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(12).trim().length()>0)
						{
							// The label is GSTIN when gstTax is 1 and TRN otherwise. The printed
							// text rebuilds the same string as strBuff, so the centering matches
							// what is printed.
							strBuff=(permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(((permissions.gstTax==1? "GSTIN " : "TRN ")+crCompany.getString(12)+"\n"), 12,true);
						}
						
						
						if(permissions.EXCS==1)
						{
							if(crCompany.getString(39).trim().length()>0)
							{
								strBuff="EXCISE NO:"+crCompany.getString(39);
								moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
								printfManager.printTabSpace(moveleft);
								printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n", 12,true);
							}
						}
						
						sb.append("LEDGER STATEMENT");
						// The title is trimmed and printed without a newline; the "\n" is appended
						// only afterwards, so the title's line break goes out with the next block
						// at size 0.
						moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,sb.toString().trim())-sb.toString().trim().length()/2;
						printfManager.printTabSpace(moveleft);
						printfManager.printf_bold_size(sb.toString().trim(), 12,true);
						sb.append("\n");
						
						sb.append(seperator);
						// %-32s pads short text to the full line but does not cut longer text.
						sb.append(String.format("%-32s","DATE : "+strFrom+" to "+strTo)+"\n");
						if(lname.trim().length()>0)
							sb.append(String.format("%-32s","LNAME : "+lname)+"\n");
						sb.append(seperator);
						printfManager.printf_bold_size(sb.toString(), 0,false);
						sb.delete(0, sb.length());
						
						
						//DATE   VchType VchNo
						//Dr     Cr     CLBAl
						
						sb.append(String.format("%-10s","Vch.Date"));
						sb.append(String.format("%-10s","Vch.Type"));
						sb.append(String.format("%-12s","Vch.No")+"\n");
						
						sb.append(String.format("%10s","Dr"));
						sb.append(String.format("%10s","Cr"));
						sb.append(String.format("%12s","CL.Bal")+"\n");
						
						sb.append(seperator);
						
						printfManager.printf_bold_size(sb.toString(), 0,false);
						sb.delete(0, sb.length());
						
						
						for(int j=0;j<cr.getCount();j++)
						{
							cr.moveToPosition(j);
							
							// Only the part of VchDate before the first space is kept, which drops
							// any time part.
							sb.append(String.format("%-10s",cr.getString(4).split(" ")[0]));
							sb.append(String.format("%-10s",cr.getString(5)));
							sb.append(String.format("%-12s",cr.getString(6))+"\n");
							
							// Amounts are formatted to currencyNOD decimals first, then
							// right-aligned. With 2 decimals, 1234.5 becomes "1234.50", padded to
							// "   1234.50" in 10 columns.
							sb.append(String.format("%10s",String.format("%."+currencyNOD+"f",cr.getDouble(7))));
							sb.append(String.format("%10s",String.format("%."+currencyNOD+"f",cr.getDouble(8))));
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",cr.getDouble(13)))+"\n");
						}
						sb.append(seperator);
						printfManager.printf_bold_size(sb.toString(), 0,false);
						sb.delete(0, sb.length());
						
						sb.append(String.format("%-8s","Total"));
						sb.append(String.format("%12s","Dr"));
						sb.append(String.format("%12s","Cr")+"\n");
						
						sb.append(seperator);
						
						sb.append(String.format("%-8s","O.Bal"));
						// A negative balance goes in the Dr column and zero or positive in Cr. The
						// sign is kept, so -150 with two decimals prints as "-150.00".
						if(openingBalance<0) //Dr
						{
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",openingBalance)));
							sb.append(String.format("%12s","")+"\n");
						}
						else //Cr
						{
							sb.append(String.format("%12s",""));
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",openingBalance))+"\n");
						}
						
						sb.append(String.format("%-8s","Cur.Tot  "));
						sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",totalDR)));
						sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",totalCR))+"\n");
						
						sb.append(String.format("%-8s","C.Bal"));
						if(closingBalance<0) //Dr
						{
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",closingBalance)));
							sb.append(String.format("%12s","")+"\n");
						}
						else //Cr
						{
							sb.append(String.format("%12s",""));
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",closingBalance))+"\n");
						}
						

						printfManager.printf_bold_size(sb.toString(), 0,false);
						sb.delete(0, sb.length());
						
						cr.close();
						
				}
				crParams.close();
			}
			return true;
			
		}
		catch(Exception ex)
		{
			// Any failure ends the report here. Lines already sent to the printer stay printed.
			tvMessage.setText(ex.toString());
			
			return false;
		}
	}
	
	/**
	 * Prints the sales orders of the current company and user in the date range, newest first (_id
	 * desc), with a count and amount total ahead of the rows. Returns false after showing the
	 * exception text in tvMessage.
	 */
	private boolean creatOrderReportData()
	{
		StringBuilder sb=new StringBuilder();
		try
		{
			String strBuff="";
			
			String mode = getIntent().getStringExtra("FILTER");
			int xRequest = getIntent().getIntExtra("XREQUEST",0);
			int LID = getIntent().getIntExtra("LID",0);
			String lname = getIntent().getStringExtra("LNAME");
			String strFrom = getIntent().getStringExtra("FROMDATE");
			String strTo = getIntent().getStringExtra("TODATE");
			
			String lidFilter="";
			// For XREQUEST 1 the orders are limited to one party: by PartyID when LID is positive,
			// otherwise by exact party name.
			if(xRequest==1)
			{
				if(LID>0)
					lidFilter=" AND PartyID="+LID+" ";
				else
					// quotes are doubled so the party name stays inside the SQL literal
					lidFilter=" AND Party='"+String.valueOf(lname).replace("'", "''")+"' AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}
			else
			{
				lidFilter=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}
			
			String cls=" ";
			if(permissions.GSW==1)
			{
				// With GSW set, rows are limited to the godown from dbUtils.getGodown(). The match
				// ignores case, and quotes are doubled as in the party filter.
				cls=" AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") +"' COLLATE NOCASE";
			}
							
					
			
			switch (mode)
			{
			case "CASH":
			case "CREDIT":
			}
			
			// VoucherDate is already formatted as dd-mm-YYYY by the query, so the loop prints it
			// as is. Mode is selected as an empty literal, so column 7 is always blank text.
			String sql="SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster " +
					"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lidFilter+cls+" ORDER BY _id desc";
			
			Cursor cr = db.rawQuery(sql,new String[] { strFrom,strTo,dbUtils.getCompanyId(),dbUtils.getAppUser() });
			// SUM(1) counts the matching orders. This query repeats the filters of the list query,
			// so the count and total cover exactly the rows printed below.
			Cursor crSum = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lidFilter+cls+" ORDER BY _id desc",new String[] { strFrom,strTo,dbUtils.getCompanyId(),dbUtils.getAppUser() });
			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lidFilter+cls+" ORDER BY _id desc) GROUP BY Unit",new String[] { strFrom,strTo,dbUtils.getCompanyId(),dbUtils.getAppUser() }).close();
			
			if (cr != null) 
			{
				// When no order matches, nothing is printed, not even the company header, and the
				// method still returns true.
				if (cr.getCount() > 0) 
				{
					sb.delete(0, sb.length());
					
					crCompany.moveToPosition(0);

					 if(dbUtils.isLogoInPrint() && logoimg!=null  && dbUtils.getLogoUrl().length()>0)
	                 {
	                     try
	                     {
	                         printfManager.printBitmap(logoimg);
	                     }
	                     catch(Exception exe)
	                     {
	                         exe.printStackTrace();
	                     }
	                 }
					
					
					 int printerPAGE_WIDTH=32;
						
						strBuff=crCompany.getString(3);
						int moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
						printfManager.printTabSpace(moveleft);
						printfManager.printf_bold_size(strBuff+"\n", 12,true);
						
						if(crCompany.getString(4).trim().length()>0)
						{
							strBuff=crCompany.getString(4);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(5).trim().length()>0)
						{
							strBuff=crCompany.getString(5);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						
						if(crCompany.getString(6).trim().length()>0)
						{
							strBuff=crCompany.getString(6);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(7).trim().length()>0)
						{
							strBuff="PIN "+crCompany.getString(7);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						String addr="";
						if(crCompany.getString(16).trim().length()>0)
							addr=crCompany.getString(16).trim();
						if(crCompany.getString(18).trim().length()>0)
						{
							if(addr.trim().length()>0)
								addr+=","+crCompany.getString(18).trim();
							else
								addr=crCompany.getString(18).trim();
						}
						if(addr.trim().length()>0)
						{
							strBuff=addr;
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						addr="";
						if(crCompany.getString(8).trim().length()>0)
							addr=crCompany.getString(8).trim();
						if(crCompany.getString(9).trim().length()>0)
						{
							if(addr.trim().length()>0)
								addr+=","+crCompany.getString(9).trim();
							else
								addr=crCompany.getString(9).trim();
						}
						if(addr.trim().length()>0)
						{
							strBuff=addr;
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(10).trim().length()>0)
						{
							strBuff=crCompany.getString(10);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(12).trim().length()>0)
						{
							strBuff=(permissions.gstTax==1? "GSTIN ":"TRN ")+crCompany.getString(12);
							moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(((permissions.gstTax==1? "GSTIN " : "TRN ")+crCompany.getString(12)+"\n"), 12,true);
						}
						
						
						if(permissions.EXCS==1)
						{
							if(crCompany.getString(39).trim().length()>0)
							{
								strBuff="EXCISE NO:"+crCompany.getString(39);
								moveleft=PrintfManager.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
								printfManager.printTabSpace(moveleft);
								printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n", 12,true);
							}
						}
					
					
					sb.append("\n");
					// "ORDER REPORT" is 12 characters, so the literal 6 is its length/2, the same
					// offset the other headings compute from strBuff.length()/2.
					moveleft = PrintfManager.getTextCenterLeft(printerPAGE_WIDTH, "ORDER REPORT") - 6;
					printfManager.printTabSpace(moveleft);
					printfManager.printf_bold_size("ORDER REPORT"+"\n", 12,true);
					sb.append(seperator);
					sb.append("Godown : "+dbUtils.getGodown()+"\n");
					sb.append("MODE : "+mode+"\n");
					sb.append(String.format("%-32s","DATE : "+strFrom+" to "+strTo)+"\n");
					if(lname.trim().length()>0)
						sb.append(String.format("%-32s","LNAME : "+lname)+"\n");
					
					//Total
					sb.append(String.format("%-10s",""));
					sb.append(String.format("%8s","Count"));
					sb.append(String.format("%14s","Amount")+"\n");
					
					crSum.moveToPosition(0);
					sb.append(String.format("%-10s","Total"));
					// The count is read as text, so it prints without decimals.
					sb.append(String.format("%8s",crSum.getString(1)));
					sb.append(String.format("%14s",String.format("%."+currencyNOD+"f", crSum.getDouble(0)))+"\n");
					
					crSum.moveToPosition(1);
					
					
					sb.append(seperator);
					
					
					// For XREQUEST 1 the report covers a single party, so only the Mode column is
					// printed in place of Party and Mode.
					if(xRequest==1)
					{
						sb.append(String.format("%-32s","Mode")+"\n");
					}
					else
					{
						sb.append(String.format("%-26s","Party"));
						sb.append(String.format("%6s","Mode")+"\n");
					}
					sb.append(String.format("%-12s","DATE"));
					sb.append(String.format("%-20s","VchNo")+"\n");
					// Each order's amount is right-aligned to the full 32 columns on its own line.
					sb.append(String.format("%32s","Amount")+"\n");
					
					sb.append(seperator);
					
					for(int j=0;j<cr.getCount();j++)
					{
						cr.moveToPosition(j);
						
						
						if(xRequest==1)
						{
							sb.append(String.format("%-32s",cr.getString(7).trim())+"\n");
							
						}
						else
						{
							sb.append(String.format("%-26s",cr.getString(4).trim()));
							sb.append(String.format("%6s",cr.getString(7).trim())+"\n");
						}
						
						sb.append(String.format("%-12s",cr.getString(2).trim()));
						sb.append(String.format("%-20s",cr.getString(3).trim())+"\n");
						
						sb.append(String.format("%32s",String.format("%."+currencyNOD+"f",cr.getDouble(5)))+"\n");
						
					}
					
					sb.append(seperator);
					printfManager.printf_bold_size(sb.toString(), 0,false);
					sb.delete(0, sb.length());
					
						
				}
				cr.close();
			}
			crSum.close();
			return true;
			
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			
			return false;
		}
	}

/**
 * Prints a petty expense voucher or a petty expense report on a 32-column layout through
 * PrintfManager; the 32 passed to every centring call and the format widths that add up to 32
 * all assume this width.
 */

    private boolean creatPettyExpenseData() {
        StringBuilder printer = new StringBuilder();
        try {
            // The date and time are formatted in SQL as dd-mm-yyyy and HH:MM, so the strings print
            // as they come with no parsing in Java.
            Cursor pmcr = db.rawQuery(
                    "SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",
                    new String[]{String.valueOf(ID)});

            Cursor pdcr = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",
                    new String[]{String.valueOf(ID)});

            // If the voucher row is missing, nothing is printed, but the method still returns
            // true.
            if (pmcr != null) {
                if (pmcr.getCount() > 0) {
                    printer.delete(0, printer.length());

                    int Tab;
                    // crCompany must already be open with at least one row. Any exception here is
                    // caught below, shown in tvMessage, and turns into a false return.
                    crCompany.moveToPosition(0);

                    pmcr.moveToPosition(0);
                    // In estimate mode the estimate title replaces the whole company header.
                    if (!isEstimate) {
                        // The logo prints only when the setting is on, a bitmap is loaded and a
                        // logo path is set. A print failure is caught so the text still prints.
                        if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                            try {
                                printfManager.printBitmap(logoimg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Integer division rounds the half-length down, so a 9-character name
                        // subtracts 4 from the centre position.
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(3) + "\n", 18, true);

                        if (crCompany.getString(4).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                        }


                        if (crCompany.getString(6).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - (("PIN " + crCompany.getString(7)).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                        }

                        // Joins the two fields with a comma and skips whichever is blank: "A" and
                        // "B" give "A,B", and only "B" gives "B".
                        String CompanyAddress1 = "";
                        if (crCompany.getString(16).trim().length() > 0) {
                            CompanyAddress1 = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (CompanyAddress1.trim().length() > 0)
                                CompanyAddress1 = CompanyAddress1 + "," + crCompany.getString(18).trim();
                            else
                                CompanyAddress1 = crCompany.getString(18).trim();
                        }

                        if (CompanyAddress1.trim().length() > 0) {


                            Tab = printfManager.getTextCenterLeft(32, CompanyAddress1) - (CompanyAddress1.length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(CompanyAddress1 + "\n", 12, true);
                        }

                        String CompanyAddress2 = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            CompanyAddress2 = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (CompanyAddress2.trim().length() > 0)
                                CompanyAddress2 = CompanyAddress2 + "," + crCompany.getString(9).trim();
                            else
                                CompanyAddress2 = crCompany.getString(9).trim();
                        }
                        if (CompanyAddress2.trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, CompanyAddress2) - (CompanyAddress2.length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(CompanyAddress2 + "\n", 12, true);
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            // The label depends on gstTax: 1 prints "GSTIN ", any other value
                            // prints "TRN ". The label counts toward the length used for centring.
                            Tab = printfManager.getTextCenterLeft(32, ((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)) - (((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                        }
                        // The excise number prints only when EXCS is 1 and the field is not blank.
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                        }
                        // This newline sits in the buffer and only goes out when the buffer is
                        // printed after the line items. Lines printed directly before that come
                        // first.
                        printer.append("\n");
                    } else {
                        if (dbUtils.getCompanyName2().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, dbUtils.getCompanyName2()) - (dbUtils.getCompanyName2().length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(dbUtils.getCompanyName2() + "\n", 18, true);
                        }
                    }

                    String vryName = "PETTY EXPENSE";


                    Tab = printfManager.getTextCenterLeft(32, vryName) - (vryName.length() / 2);
                    printfManager.printTabSpace(Tab);
                    printfManager.printf_bold_size(vryName + "\n", 12, true);


                    printer.append(seperator);

                    printer.append("NO." + pmcr.getString(0) + "\n");
                    // 16 + 16 fill one 32-character line. String.format pads but never truncates,
                    // so a longer date or time pushes the line past 32.
                    printer.append(String.format("%-16s", "DATE " + pmcr.getString(1)));
                    printer.append(String.format("%16s", "TIME " + pmcr.getString(2)+""));
                    printer.append("\n");

                    printer.append(seperator);

                    printer.append(String.format("%-32s", "Particulars") + "\n");


                    // 10 + 10 + 12 = 32 columns. The columns in the rows below must keep the same
                    // widths.
                    printer.append(String.format("%10s", "F.Qty "));
                    printer.append(String.format("%10s", "Mtr.Read"));
                    printer.append(String.format("%12s", "Amount ") + "\n");
                    printer.append(seperator);


                    if (pdcr != null) {
                        for (int cs1i = 0; cs1i < pdcr.getCount(); cs1i++) {
                            pdcr.moveToPosition(cs1i);
                            printer.append(String.format("%-32s", pdcr.getString(0)) + "\n");
                            // By select order, index 3 is FuelQty and index 2 is MeterReading,
                            // matching the F.Qty and Mtr.Read headers. These print with Double's
                            // default text, for example 12.5 as "12.5", not rounded to
                            // currencyNOD.
                            printer.append(String.format("%10s", pdcr.getDouble(3)));
                            printer.append(String.format("%10s", pdcr.getDouble(2)));
                            // The format is built at run time; with currencyNOD 2 it is "%.2f", so
                            // 1234.5 prints as "1234.50".
                            printer.append(String.format("%12s", (String.format("%." + currencyNOD + "f", pdcr.getDouble(1)))) + "\n");
                        }
                        pdcr.close();
                        printer.append(seperator);
                    }

                    // The body goes out in one non-bold call, and the buffer is cleared so the
                    // bold total below prints on its own.
                    printfManager.printf_bold_size(printer.toString(), 12, false);
                    printer.delete(0, printer.length());

                    // 12 + 20 = 32, so the voucher total sits flush right.
                    printer.append(String.format("%-12s", "Amount"));
                    printer.append(String.format("%20s", (String.format("%." + currencyNOD + "f", pmcr.getDouble(3)))) + "\n");
                    printfManager.printf_bold_size(printer.toString(), 12, true);
                    printer.delete(0, printer.length());

                    if (dbUtils.isPrintDateInBtPrinter()) {

                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);

                    }

                }

                pmcr.close();
            }

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatPettyExpenseReportData() {
        StringBuilder printer = new StringBuilder();
        try {
            String filtermode = getIntent().getStringExtra("FILTER");
            int xrequestCode = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");
            // fromDate and todate are compared as text against date(VoucherDate), which gives
            // YYYY-MM-DD, so they must use that form. Both ends of the range are inclusive.
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String todate = getIntent().getStringExtra("TODATE");
            String Detailswhr = " ";
            String godown = null;

            // Detailswhr is appended after the UserId condition, so godown has to be the last bind
            // argument. The argument arrays below hold 4 or 5 values to match, and both queries
            // have to change together.
            if (permissions.GSW == 1) {
                Detailswhr = " AND Godown=? COLLATE NOCASE";
                godown = BaseActivity.dbUtils.getGodown();
            }


            // details holds the expense lines of each voucher as a JSON array
            Cursor ccr;
            // Builds each voucher's lines into one JSON array string in SQL: the inner query joins
            // that voucher's detail objects with commas, and the outer query wraps them as
            // "[{...},{...}]". Amount, MeterReading and FuelQty go in unquoted, so they parse as
            // JSON numbers. Because of the LEFT JOIN, a voucher with no detail rows gets a null
            // details column.
            ccr = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm "
                            + "LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID "
                            + "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "
                            + Detailswhr + " ORDER BY _id desc",
                    godown == null
                            ? new String[]{fromDate, todate, dbUtils.getCompanyId(), dbUtils.getAppUser()}
                            : new String[]{fromDate, todate, dbUtils.getCompanyId(), dbUtils.getAppUser(), godown});

            // An aggregate with no GROUP BY always returns exactly one row, so the totals loop
            // below runs once. SUM(1) counts the matching vouchers.
            Cursor scr = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "
                            + Detailswhr,
                    godown == null
                            ? new String[]{fromDate, todate, dbUtils.getCompanyId(), dbUtils.getAppUser()}
                            : new String[]{fromDate, todate, dbUtils.getCompanyId(), dbUtils.getAppUser(), godown});


            // With no vouchers in range, nothing is printed, including the totals, and the method
            // returns true.
            if (ccr != null) {
                if (ccr.getCount() > 0) {
                    printer.delete(0, printer.length());

                    int Tab;
                    crCompany.moveToPosition(0);


                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    Tab = printfManager.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                    printfManager.printTabSpace(Tab);
                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 18, true);

                    if (crCompany.getString(4).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }


                    if (crCompany.getString(5).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }


                    if (crCompany.getString(6).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - (("PIN " + crCompany.getString(7)).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }
                    String CompanyAddress1 = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        CompanyAddress1 = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CompanyAddress1.trim().length() > 0)
                            CompanyAddress1 = CompanyAddress1 + "," + crCompany.getString(18).trim();
                        else
                            CompanyAddress1 = crCompany.getString(18).trim();
                    }
                    if (CompanyAddress1.trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, CompanyAddress1) - (CompanyAddress1.length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(CompanyAddress1 + "\n", 12, true);
                    }


                    String CompanyAddress2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CompanyAddress2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CompanyAddress2.trim().length() > 0)
                            CompanyAddress2 = CompanyAddress2 + "," + crCompany.getString(9).trim();
                        else
                            CompanyAddress2 = crCompany.getString(9).trim();
                    }
                    if (CompanyAddress2.trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, CompanyAddress2) - (CompanyAddress2.length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(CompanyAddress2 + "\n", 12, true);
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, ((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)) - (((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                    }

                    printer.append("\n");

                    String vryName = "PETTY EXPENSE REPORT";


                    Tab = printfManager.getTextCenterLeft(32, vryName) - (vryName.length() / 2);
                    printfManager.printTabSpace(Tab);
                    printfManager.printf_bold_size(vryName + "\n", 12, true);

                    printer.append(seperator);
                    // The godown line prints even when GSW is not 1, in which case the query does
                    // not filter by godown.
                    printer.append("Godown : " + dbUtils.getGodown() + "\n");
                    printer.append("MODE : " + filtermode + "\n");
                    printer.append(String.format("%-32s", "DATE : " + fromDate + " to " + todate) + "\n");
                    printer.append(seperator);

                    printer.append(String.format("%-16s", "DATE"));
                    printer.append(String.format("%-16s", "VchNo") + "\n");
                    printer.append(String.format("%32s", "Amount") + "\n");
                    printer.append(seperator);

                    List<PettyExpenseData.PettyExpenseDetails> spettyitems;

                    for (int cs1i = 0; cs1i < ccr.getCount(); cs1i++) {
                        ccr.moveToPosition(cs1i);
                        // The details string of each row is parsed into a list of lines before
                        // that voucher is printed.
                        spettyitems = new Gson().fromJson(ccr.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType());
                        printer.append(String.format("%-16s", ccr.getString(2).trim()));
                        printer.append(String.format("%-16s", ccr.getString(3).trim()) + "\n");

                        for (int itemIndex = 0; spettyitems != null && itemIndex < spettyitems.size(); itemIndex++) {
                            printer.append(String.format("%-16s", spettyitems.get(itemIndex).Particulars.trim()));
                            printer.append(String.format("%16s", (String.format("%." + currencyNOD + "f", spettyitems.get(itemIndex).Amount))) + "\n");
                        }
                        // Right-aligns the separator to column 32 so it lines up under the amount
                        // column.
                        printer.append(String.format("%32s", Utils.getSeperatorline("=", 10)));
                        // This is the master ExpenseAmount, not a sum of the parsed lines.
                        printer.append(String.format("%32s", String.format("%." + currencyNOD + "f", ccr.getDouble(4))) + "\n");
                        printer.append(seperator);
                    }

                    if (scr != null) {
                        for (int cs1i = 0; cs1i < scr.getCount(); cs1i++) {
                            scr.moveToPosition(cs1i);
                            printer.append("Total Expense =" + scr.getInt(1) + "\n");
                            printer.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", scr.getDouble(0)) + "\n");
                        }
                        scr.close();
                        printer.append(seperator);
                    }

                    // The whole report body is sent in one non-bold call after the header has been
                    // printed directly.
                    printfManager.printf_bold_size(printer.toString(), 12, false);
                    printer.delete(0, printer.length());

                }
                ccr.close();
            }

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

/**
 * Prints physical stock and production vouchers for the voucher whose _id is in ID. Layout is
 * fixed to 32-character lines and sent piece by piece through printfManager.
 */

           /**
            * Prints the physical stock voucher for ID. Returns false only when an exception is
            * caught, with its text shown in tvMessage. Output sent before the failure stays
            * printed. When no master row matches ID and the current company, nothing is printed
            * and true is returned.
            */
           private boolean creatPhysicalStockData(){
        StringBuilder builder=new StringBuilder();
        try {
            // The master row is matched on both _id and CompanyId, so an ID from another company
            // yields no rows. The details query filters on MID only.
            Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            Cursor cursorDetails=db.rawQuery( "Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",new String[]{String.valueOf(ID)});
            if(cursor!=null){
                if(cursor.getCount()>0){
                    builder.delete(0,builder.length());
                    // crCompany must already hold at least one row. The header reads fixed column
                    // indexes from its first row, and a null or empty cursor ends in the catch
                    // below.
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);
                    if(dbUtils.isLogoInPrint()){
                        // The logo is printed only when dbUtils.isLogoInPrint() is true, a bitmap is loaded
                        // and dbUtils.getLogoUrl() is non-empty. A logo failure is only logged, so the rest
                        // of the voucher still prints.
                        if(logoimg!=null){
                            if(dbUtils.getLogoUrl().length()>0){
                                try {
                                    printfManager.printBitmap(logoimg);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    // Centering is done with leading tabs: the count is getTextCenterLeft for a
                    // 32-column line, less half the text's own length. Every centered line below
                    // repeats this with the exact string that is printed.
                    int spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
                    printfManager.printTabSpace(spaceSize);
                    printfManager.printf_bold_size(crCompany.getString(3)+"\n", 12, true);

                    if(crCompany.getString(4).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(4)+"\n", 12, true);

                    }
                    if(crCompany.getString(5).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(5)+"\n", 12, true);

                    }
                    if(crCompany.getString(6).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(6)+"\n", 12, true);

                    }
                    if(crCompany.getString(7).trim().length()>0){
                        // The width is measured on "PIN " plus the value, since that is the text
                        // actually printed.
                        spaceSize=PrintfManager.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-(("PIN "+crCompany.getString(7)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size("PIN "+crCompany.getString(7)+"\n", 12, true);

                    }
                    // Columns 16 and 18 are trimmed and joined with a comma, skipping whichever is
                    // blank. The line is printed only when at least one has text.
                    String Area="";
                    if(crCompany.getString(16).trim().length()>0){
                        Area=crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(Area.trim().length()>0){
                            Area=Area+","+crCompany.getString(18).trim();
                        }else{
                            Area=crCompany.getString(18).trim();
                        }
                    }
                    if(Area.trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,Area)-(Area.length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(Area+"\n", 12, true);
                    }
                    // Columns 8 and 9 are joined the same way as Area: trimmed, comma-separated,
                    // with blanks skipped.
                    String district="";
                    if(crCompany.getString(8).trim().length()>0){
                        district=crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(district.trim().length()>0){
                            district=district+","+crCompany.getString(9).trim();
                        }else{
                            district=crCompany.getString(9).trim();
                        }
                    }
                    if(district.trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,district)-(district.length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(district+"\n", 12, true);

                    }
                    if(crCompany.getString(10).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(10)+"\n", 12, true);

                    }
                    if(crCompany.getString(12).trim().length()>0){
                        // The label is "GSTIN " when gstTax is 1 and "TRN " otherwise. Centering
                        // is measured on the labelled text.
                        spaceSize=PrintfManager.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12))-(((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)+"\n", 12, true);
                    }
                    // The excise number prints only when EXCS is 1 and column 39 is non-empty.
                    if(permissions.EXCS==1&&crCompany.getString(39).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-(("EXCISE NO:"+crCompany.getString(39)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n", 12, true);
                    }
                    builder.append("\n");
                    // The subtracted 7 is half of "PHYSICAL STOCK" (14 characters). It keeps the
                    // same centering rule as the measured lines above, so changing the title text
                    // means changing this number.
                    spaceSize=PrintfManager.getTextCenterLeft(32,"PHYSICAL STOCK")-7;
                    printfManager.printTabSpace(spaceSize);
                    printfManager.printf_bold_size("PHYSICAL STOCK"+"\n", 12, true);

                    builder.delete(0,builder.length());
                    builder.append(seperator);
                    builder.append("NO."+cursor.getString(0)+"\n");
                    // The date is left-aligned in 16 columns and the time right-aligned in 16, so
                    // both share one 32-column line. Longer values push the line past 32 and wrap.
                    builder.append(String.format("%-16s","DATE "+cursor.getString(1)));
                    builder.append(String.format("%16s","TIME "+cursor.getString(2))+"\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s","Godwon : "));
                    builder.append(cursor.getString(3)+"\n");
                    builder.append(String.format("%-15s","No Of Items : "));
                    builder.append(cursorDetails.getCount()+"\n");
                    // The heading widths 4 + 14 + 7 + 7 add up to the 32-column line.
                    builder.append(String.format("%-4s","Sln"));
                    builder.append(String.format("%-14s","ItemName"));
                    builder.append(String.format("%7s","Qty"));
                    builder.append(String.format("%7s","Unit")+"\n");
                    builder.append(seperator);
                    printfManager.printf_bold_size(builder.toString(), 0, false);

                    int posSL=1;
                    builder.delete(0,builder.length());
                    for (int i = 0; i < cursorDetails.getCount(); i++) {
                        cursorDetails.moveToPosition(i);
                        builder.append(String.format("%-4s",""+posSL));
                        builder.append(String.format("%-28s",cursorDetails.getString(1))+"\n");
                        // The 18 blank columns match the header's 4 + 14. This puts the 7-wide
                        // quantity and unit directly under the "Qty" and "Unit" headings on the
                        // second line of each item.
                        builder.append(String.format("%18s",""));
                        // The quantity uses the shared MRApplication.decimal formatter, not the
                        // per-unit decimal places used on production vouchers.
                        builder.append(String.format("%7s", MRApplication.decimal.format(cursorDetails.getDouble(2))));
                        builder.append(String.format("%7s", cursorDetails.getString(4).trim())+"\n");
                        posSL=posSL+1;
                    }
                    builder.append(seperator);
                    printfManager.printf_bold_size(builder.toString(), 0, false);
                    builder.delete(0,builder.length());
                    cursorDetails.close();
                    // The narration prints only when dbUtils.isNarrationInPrint() is true and the trimmed
                    // narration is non-empty.
                    if(dbUtils.isNarrationInPrint()){
                        if(cursor.getString(4).trim().length()>0){
                            printfManager.printf_bold_size("\n", 14, false);
                            printfManager.printf_bold_size("Narration : "+cursor.getString(4).trim()+"\n", 14, false);
                        }
                    }
                    // The print timestamp comes from the device clock at print time, not from the
                    // voucher date.
                    if(dbUtils.isPrintDateInBtPrinter()){
                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 12, false);
                    }
                }
                cursor.close();
            } 
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

            /**
             * Prints the production voucher for ID: header, components, by-products/scraps, then
             * the cost summary. Failure handling and the no-row case behave as in
             * creatPhysicalStockData.
             */
            private boolean creatProductionData(){
        StringBuilder builder=new StringBuilder();
        try {
            Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            // The filter on BOMItemType splits detail rows into components and everything else. A
            // row whose BOMItemType is NULL fails both the '=' test and the NOT test in SQL, so it
            // is printed in neither section.
            Cursor cursorDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            Cursor cursorscrapsDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});

            if(cursor!=null){
                if(cursor.getCount()>0){
                    builder.delete(0,builder.length());
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);
                    // The logo follows the same conditions as the physical stock voucher, and its
                    // failure is only logged.
                    if(dbUtils.isLogoInPrint()){
                        if(logoimg!=null){
                            if(dbUtils.getLogoUrl().length()>0){
                                try {
                                    printfManager.printBitmap(logoimg);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    int spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
                    printfManager.printTabSpace(spaceSize);
                    printfManager.printf_bold_size(crCompany.getString(3)+"\n", 18, true);

                    if(crCompany.getString(4).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(4)+"\n", 12, true);

                    }
                    if(crCompany.getString(5).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(5)+"\n", 12, true);

                    }
                    if(crCompany.getString(6).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(6)+"\n", 12, true);

                    }
                    if(crCompany.getString(7).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-(("PIN "+crCompany.getString(7)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size("PIN "+crCompany.getString(7)+"\n", 12, true);

                    }
                    String Area="";
                    if(crCompany.getString(16).trim().length()>0){
                        Area=crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(Area.trim().length()>0){
                            Area=Area+","+crCompany.getString(18).trim();
                        }else{
                            Area=crCompany.getString(18).trim();
                        }
                    }
                    if(Area.trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,Area)-(Area.length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(Area+"\n", 12, true);
                    }
                    String district="";
                    if(crCompany.getString(8).trim().length()>0){
                        district=crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(district.trim().length()>0){
                            district=district+","+crCompany.getString(9).trim();
                        }else{
                            district=crCompany.getString(9).trim();
                        }
                    }
                    if(district.trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,district)-(district.length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(district+"\n", 12, true);

                    }
                    if(crCompany.getString(10).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(10)+"\n", 12, true);

                    }
                    if(crCompany.getString(12).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12))-(((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)+"\n", 12, true);
                    }
                    if(permissions.EXCS==1&&crCompany.getString(39).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-(("EXCISE NO:"+crCompany.getString(39)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n", 12, true);
                    }
                    builder.append("\n");
                    // The subtracted 5 is half of "PRODUCTION" (10 characters). It must track the
                    // title text, as with the other centered lines.
                    spaceSize=PrintfManager.getTextCenterLeft(32,"PRODUCTION")-5;
                    printfManager.printTabSpace(spaceSize);
                    printfManager.printf_bold_size("PRODUCTION"+"\n", 12, true);
                    builder.delete(0,builder.length());

                    builder.append(seperator);
                    builder.append("NO."+cursor.getString(0)+"\n");
                    // Here date and time each take a full 32-column line, the time right-aligned.
                    builder.append(String.format("%-32s","DATE "+cursor.getString(1))+"\n");
                    builder.append(String.format("%32s","TIME "+cursor.getString(2))+"\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s","Godown : "));
                    builder.append(cursor.getString(3)+"\n");
                    builder.append(String.format("%-10s","Item Name : "));
                    builder.append(cursor.getString(5)+"\n");
                    builder.append(String.format("%-10s","BOM : "));
                    builder.append(cursor.getString(10)+"\n");

                    // decimal places of the unit the quantity is stored in (first, second or third unit)
                    int unitDigit=cursor.getString(9).trim().equals(cursor.getString(13))?cursor.getInt(16): cursor.getString(9).trim().equals(cursor.getString(14))?cursor.getInt(17):cursor.getInt(18);
                    builder.append(String.format("%-10s","PRD QTY : "));
                    // unitDigit is spliced into the format string, so a negative decimal count
                    // from the row makes the pattern invalid. That throws into the catch below,
                    // after the header lines have already been sent to the printer.
                    builder.append(String.format("%."+unitDigit+"f",cursor.getDouble(8))+"\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s","Item Name")+"\n");
                    // The column widths 6 + 7 + 7 + 12 make 32, matching the detail rows below.
                    builder.append(String.format("%-6s", "%Cost"));
                    builder.append(String.format("%7s","Qty"));
                    builder.append(String.format("%7s", "Rate"));
                    builder.append(String.format("%12s", "Total")+"\n");
                    builder.append(seperator);
                    builder.append("Components"+"\n");
                    builder.append(seperator);
                    printfManager.printf_bold_size(builder.toString(), 12, false);

                    builder.delete(0,builder.length());
                    for (int i = 0; i < cursorDetails.getCount(); i++) {
                        cursorDetails.moveToPosition(i);
                        builder.append(String.format("%-32s",cursorDetails.getString(0))+"\n");
                        builder.append(String.format("%-6s",""));
                        // Same unit-decimals rule as the quantity line: a BOMItemUnit matching
                        // FirstUnit uses MUNOD, a match on SecondUnit uses ALTUNOD, and any other
                        // unit falls through to TUNOD.
                        unitDigit=cursorDetails.getString(2).trim().equals(cursorDetails.getString(6))?cursorDetails.getInt(9): cursorDetails.getString(2).trim().equals(cursorDetails.getString(7))?cursorDetails.getInt(10):cursorDetails.getInt(11);
                        builder.append(String.format("%7s",String.format("%."+unitDigit+"f",cursorDetails.getDouble(1))));
                        builder.append(String.format("%7s",String.format("%."+currencyNOD+"f", cursorDetails.getDouble(3))));
                        builder.append(String.format("%12s",String.format("%."+currencyNOD+"f", cursorDetails.getDouble(5)))+"\n");
                    }
                    builder.append(seperator);
                    builder.append("By_Products/Scraps"+"\n");
                    builder.append(seperator);
                    for (int i = 0; i < cursorscrapsDetails.getCount(); i++) {
                        cursorscrapsDetails.moveToPosition(i);
                        builder.append(String.format("%-32s",cursorscrapsDetails.getString(0))+"\n");
                        // By-product and scrap rows fill the 6-wide first column with UnitRate.
                        // Component rows leave it blank.
                        builder.append(String.format("%-6s", MRApplication.decimal.format(cursorscrapsDetails.getDouble(12))));
                        unitDigit=cursorscrapsDetails.getString(2).trim().equals(cursorscrapsDetails.getString(6))?cursorscrapsDetails.getInt(9): cursorscrapsDetails.getString(2).trim().equals(cursorscrapsDetails.getString(7))?cursorscrapsDetails.getInt(10):cursorscrapsDetails.getInt(11);
                        builder.append(String.format("%7s",String.format("%."+unitDigit+"f",cursorscrapsDetails.getDouble(1))));
                        builder.append(String.format("%7s",String.format("%."+currencyNOD+"f", cursorscrapsDetails.getDouble(3))));
                        builder.append(String.format("%12s",String.format("%."+currencyNOD+"f", cursorscrapsDetails.getDouble(5)))+"\n");
                    }
                    builder.append(seperator);

                    // The label and value widths, 10 + 22, fill the 32-column line, so amounts end
                    // at the right margin.
                    builder.append(String.format("%-10s","Add.Cost"));
                    builder.append(String.format("%22s",String.format("%."+currencyNOD+"f",  cursor.getDouble(20)))+"\n");
                    builder.append(String.format("%-10s","Eff.Cost"));
                    builder.append(String.format("%22s",String.format("%."+currencyNOD+"f",  cursor.getDouble(19)))+"\n\n");
                    builder.append(String.format("%-10s","Total.Cost"));
                    builder.append(String.format("%22s",String.format("%."+currencyNOD+"f",  cursor.getDouble(21)))+"\n");
                    builder.append(String.format("%-10s","Rate.Item"));
                    // The rate per item is total production cost divided by the produced quantity,
                    // e.g. 250.00 / 10 gives 25.00 per unit. A zero PRDQty makes this double
                    // division yield Infinity or NaN rather than throw.
                    builder.append(String.format("%22s",String.format("%."+currencyNOD+"f", dbUtils.roundValue((cursor.getDouble(21)/cursor.getDouble(8)),currencyNOD))+"/"+cursor.getString(9).trim())+"\n");
                    builder.append(seperator);

                    printfManager.printf_bold_size(builder.toString(), 12, false);
                    builder.delete(0,builder.length());
                    cursorDetails.close();
                    cursorscrapsDetails.close();
                    // The narration is column 22 of the master query and prints under the same
                    // dbUtils.isNarrationInPrint() condition.
                    if(dbUtils.isNarrationInPrint()){
                        if(cursor.getString(22).trim().length()>0){
                            printfManager.printf_bold_size("\n", 14, false);
                            printfManager.printf_bold_size("Narration : "+cursor.getString(22).trim()+"\n", 14, false);
                        }
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 12, false);
                    }
                }
                cursor.close();

            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

/**
 * Prints one receipt voucher, chosen by ID, through PrintfManager on a 32-column layout.
 * Headings are sent straight to the printer, while body lines are collected in a buffer and
 * flushed in blocks.
 */
    /**
     * Returns false only when an exception is thrown, after showing it in tvMessage. Printing goes
     * out step by step, so part of the receipt may already be printed by then. When no
     * ReceiptMaster row matches, nothing is printed and the result is still true. crCompany,
     * permissions and printfManager must be set before this is called.
     */
    private boolean creatReceiptData() {
        String sLeft = "";
        String gLabel = "TRN ";
        StringBuilder buffer = new StringBuilder();
        String sQry = "";
        double prevBal = 0.0;
        double balanceAmt = 0.0;
        String sAmt = "";
        Cursor cr = null;
        Cursor mastCursor = null;
        try {

            sQry = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,"
                    + "State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt"
                    + " from ReceiptMaster where _id =? and CompanyId=?";
            // Every column below is read by its position in this SELECT (0 is VoucherNo, 21 is
            // ReceivedAmt), so adding or reordering columns shifts every getString and getDouble
            // index.
            mastCursor = db.rawQuery(sQry, new String[]{String.valueOf(this.ID),dbUtils.getCompanyId()});


            // An empty result skips all printing but still closes the cursor and returns true.
            if (mastCursor != null) {
                if (mastCursor.getCount() > 0) {
                    buffer.delete(0, buffer.length());
                    // Only the first company row is used. The header reads its columns by fixed
                    // position (3 to 18, and 39).
                    crCompany.moveToPosition(0);
                    mastCursor.moveToPosition(0);
                    // An estimate skips the logo and the whole company block and prints only the
                    // single getCompanyName2 line in their place.
                    if (isEstimate == false) {
                        if (dbUtils.isLogoInPrint()) {
                            if(logoimg != null){
                                if(dbUtils.getLogoUrl().length() > 0){
                                    try {
                                        // A failed logo print is only logged, so the text of the
                                        // receipt still prints.
                                        printfManager.printBitmap(logoimg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        // Company header lines are centred on a 32-column line
                        int sIndex = 0;
                        sLeft = "";
                        // Left padding is the centre index minus half the text length, using
                        // integer division. For example, a centre index of 16 and a 10-character
                        // name give 16 - 10/2 = 11 spaces.
                        sIndex = PrintfManager.getTextCenterLeft(32, crCompany.getString(3));
                        sLeft = sIndex - (crCompany.getString(3).length() / 2) + "";
                        printfManager.printTabSpace(Integer.parseInt(sLeft));
                        printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);

                        if (crCompany.getString(4).trim().length() > 0) {
                            sIndex = PrintfManager.getTextCenterLeft(32, crCompany.getString(4));
                            sLeft = sIndex - (crCompany.getString(4).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            sIndex = PrintfManager.getTextCenterLeft(32, crCompany.getString(5));
                            sLeft = sIndex - (crCompany.getString(5).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                        }

                        if (crCompany.getString(6).trim().length() > 0) {
                            sIndex = PrintfManager.getTextCenterLeft(32, crCompany.getString(6));
                            sLeft = sIndex - (crCompany.getString(6).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            // The "PIN " prefix is part of the centred text, so it counts toward
                            // the padding.
                            sIndex = PrintfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7));
                            sLeft = sIndex - (("PIN " + crCompany.getString(7)).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                        }

                        String address = "";
                        // Columns 16 and 18 are joined with a comma when both have text. If one is
                        // empty, the other stands alone, and if both are empty the line is
                        // skipped.
                        address = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                        if (crCompany.getString(18).trim().length() > 0) {
                            address = (address.trim().length() > 0) ? address + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                        }
                        if (address.trim().length() > 0) {
                            sIndex = PrintfManager.getTextCenterLeft(32, address);
                            sLeft = sIndex - (address.length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(address + "\n", 12, true);
                        }

                        address = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                        if (crCompany.getString(9).trim().length() > 0) {
                            address = (address.trim().length() > 0) ? address + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                        }
                        if (address.trim().length() > 0) {
                            sIndex = PrintfManager.getTextCenterLeft(32, address);
                            sLeft = sIndex - (address.length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(address + "\n", 12, true);
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            sIndex = PrintfManager.getTextCenterLeft(32, crCompany.getString(10));
                            sLeft = sIndex - (crCompany.getString(10).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            // The tax number is labelled "GSTIN " when gstTax is 1 and "TRN "
                            // otherwise. The label is counted in the centring.
                            sIndex = PrintfManager.getTextCenterLeft(32, (permissions.gstTax == 1 ?"GSTIN " :gLabel) + crCompany.getString(12));
                            sLeft = sIndex - (((permissions.gstTax == 1 ?"GSTIN " :gLabel) + crCompany.getString(12)).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size((permissions.gstTax == 1 ?"GSTIN " :gLabel) + crCompany.getString(12) + "\n", 12, true);
                        }

                        // The excise line needs both EXCS == 1 and a non-empty column 39.
                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                sIndex = PrintfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39));
                                sLeft = sIndex - (("EXCISE NO:" + crCompany.getString(39)).length() / 2) + "";
                                printfManager.printTabSpace(Integer.parseInt(sLeft));
                                printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                            }
                        }
                        // This newline waits in the buffer and only prints at the flush after the
                        // title, so it lands below "RECEIPT" rather than above it.
                        buffer.append("\n");
                    } else {
                        if (dbUtils.getCompanyName2().length() > 0) {
                            int  sIndex = PrintfManager.getTextCenterLeft(32, dbUtils.getCompanyName2());
                            sLeft = sIndex - (dbUtils.getCompanyName2().length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(dbUtils.getCompanyName2() + "\n", 12, true);
                        }
                    }
                    // The title prints in both estimate and normal modes.
                    int sIndex = PrintfManager.getTextCenterLeft(32, "RECEIPT");
                    sLeft = sIndex - ("RECEIPT".length() / 2) + "";
                    printfManager.printTabSpace(Integer.parseInt(sLeft));
                    printfManager.printf_bold_size("RECEIPT" + "\n", 12, true);
                    buffer.append(seperator);


                    buffer.append("NO." + mastCursor.getString(0) + "\n");
                    buffer.append(String.format("%-16s", "DATE " + mastCursor.getString(1)) + "\n");
                    buffer.append(String.format("%-16s", "TIME " + mastCursor.getString(2)) + "\n");
                    buffer.append(seperator);
                    // "Customer : " is 11 characters, so %-10s adds no padding. The address lines
                    // below are indented by 10 spaces, one less than the label.
                    buffer.append(String.format("%-10s", "Customer : "));
                    buffer.append(mastCursor.getString(5) + "\n");
                    if (mastCursor.getString(6).trim().length() > 0) {
                        buffer.append(String.format("%-10s", ""));
                        buffer.append(mastCursor.getString(6) + "\n");
                    }
                    if (mastCursor.getString(7).trim().length() > 0) {
                        buffer.append(String.format("%-10s", ""));
                        buffer.append(mastCursor.getString(7) + "\n");
                    }
                    if (mastCursor.getString(8).trim().length() > 0) {
                        buffer.append(String.format("%-10s", ""));
                        buffer.append(mastCursor.getString(8) + "\n");
                    }
                    if (mastCursor.getString(11).trim().length() > 0) {
                        buffer.append(String.format("%-10s", permissions.gstTax == 1 ?"GSTIN " :gLabel));
                        buffer.append(mastCursor.getString(11) + "\n");
                    }
                    buffer.append(seperator);

                    buffer.append("Received By : " + mastCursor.getString(13) + "\n");
                    // Cheque fields print for every mode except Cash and UPI. They read chqno
                    // (16), chqdate (15), Bankname (17) and Brname (18).
                    if (!mastCursor.getString(13).trim().equals("Cash") && !mastCursor.getString(13).trim().equals("UPI")){
                        buffer.append(" Cheque No     : " + mastCursor.getString(16) + "\n");
                        buffer.append(" Cheque Date   : " + mastCursor.getString(15) + "\n");
                        buffer.append(" Bank Name     : " + mastCursor.getString(17) + "\n");
                        buffer.append(" Branch Name   : " + mastCursor.getString(18) + "\n");
                    }
                    buffer.append(seperator);

                    buffer.append(String.format("%-12s", "Amount"));
                    // 12 label columns plus 20 right-aligned value columns fill the 32-column
                    // line. With currencyNOD 2, 1234.5 prints as "1234.50".
                    buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", mastCursor.getDouble(3))) + "\n");

                    // The discount is printed negated, so a discount of 50 shows as -50.00. The
                    // collected amount then comes from ReceivedAmt.
                    if(dbUtils.isAddDiscInReceipt() && mastCursor.getDouble(20) != 0){
                        buffer.append(String.format("%-12s", "Discount"));
                        buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", mastCursor.getDouble(20)*-1)) + "\n");
                        buffer.append(String.format("%-12s", "Coll.Amount"));
                        buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", mastCursor.getDouble(21))) + "\n");
                    }

                    // This flushes everything from the separator through the amounts as plain
                    // text.
                    printfManager.printf_bold_size(buffer.toString(), 0, false);
                    buffer.delete(0, buffer.length());

                    // The references block needs both BWR == 1 and isRefInRecPrint(). Its heading prints only
                    // when at least one detail row exists.
                    if(permissions.BWR == 1) {
                        if(dbUtils.isRefInRecPrint()){
                            sQry = "SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?";
                            cr = db.rawQuery(sQry, new String[]{String.valueOf(this.ID)});
                            if (cr != null) {
                                if (cr.getCount() > 0) {
                                    buffer.append("\n" + String.format("%-12s", "References") + "\n");
                                    // The value columns are 12 + 10 + 10 = 32 wide, and the bill
                                    // number gets a line of its own above them.
                                    buffer.append(String.format("%-32s", "Bill-No") + "\n");
                                    buffer.append(String.format("%12s", "B-Amt"));
                                    buffer.append(String.format("%10s", "Pending"));
                                    buffer.append(String.format("%10s", "Collection") + "\n");
                                    buffer.append(seperator);

                                    // R.string.shortnameCR / R.string.shortnameDR: credit / debit labels
                                    for (int i = 0; i < cr.getCount(); i++) {
                                        cr.moveToPosition(i);
                                        buffer.append(String.format("%-32s", cr.getString(3).trim()) + "\n");
                                        // A negative amount prints its magnitude after the credit
                                        // label, a positive one prints after the debit label, and
                                        // zero prints bare. For example, -250 becomes the credit
                                        // label followed by "250.00". The label sits in front of
                                        // the number here, while the balance lines below put it
                                        // after a space.
                                        sAmt = cr.getDouble(4)  < 0 ? getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", cr.getDouble(4) * -1) : (cr.getDouble(4) >  0 ? getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", cr.getDouble(4) ) : String.format("%." + currencyNOD + "f", cr.getDouble(4) ));
                                        buffer.append(String.format("%12s", sAmt));
                                        sAmt = cr.getDouble(5)  < 0 ? getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", cr.getDouble(5) * -1) : (cr.getDouble(5) >  0 ? getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", cr.getDouble(5) ) : String.format("%." + currencyNOD + "f", cr.getDouble(5) ));
                                        buffer.append(String.format("%10s", sAmt));
                                        sAmt = cr.getDouble(6)  < 0 ? getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", cr.getDouble(6) * -1) : (cr.getDouble(6) >  0 ? getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", cr.getDouble(6) ) : String.format("%." + currencyNOD + "f", cr.getDouble(6) ));
                                        buffer.append(String.format("%10s", sAmt) + "\n");
                                    }
                                    buffer.append(seperator);
                                    printfManager.printf_bold_size(buffer.toString(), 0, false);
                                    buffer.delete(0, buffer.length());
                                }
                                cr.close();
                            }
                        }

                    }
                    if (dbUtils.isOutstandingInPrint()) {
                        printfManager.printfWrap(1);

                        // 10 label columns, a 2-column colon and a 20-column value make up the
                        // 32-column line.
                        buffer.append(String.format("%-10s", "Prev.Bal"));
                        buffer.append(String.format("%2s", ":"));
                        // Both balances are looked up by the party id (column 4, read as int)
                        // together with Type and ID.
                        prevBal = dbUtils.getOutstandingBeforeBill(mastCursor.getInt(4),Type, ID);
                        balanceAmt = dbUtils.getOutstandingThroughBill(mastCursor.getInt(4),Type, ID);
                        // Same sign rule as the reference rows: a negative balance prints its
                        // magnitude with the credit label, a positive one with the debit label,
                        // and zero with no label.
                        if (prevBal < 0) {

                            buffer.append(
                                    String.format(
                                            "%20s",
                                            String.format(
                                                    "%." + currencyNOD
                                                            + "f",
                                                    prevBal * -1)
                                                    + " "
                                                    + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (prevBal > 0) {
                            buffer.append(
                                    String.format(
                                            "%20s",
                                            String.format(
                                                    "%." + currencyNOD
                                                            + "f",
                                                    prevBal)
                                                    + " "
                                                    + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {

                            buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", prevBal)) + "\n");
                        }

                        buffer.append(String.format("%-10s", "Balance"));
                        buffer.append(String.format("%2s", ":"));
                        if (balanceAmt < 0) {

                            buffer.append(
                                    String.format(
                                            "%20s",
                                            String.format(
                                                    "%." + currencyNOD
                                                            + "f",
                                                    balanceAmt * -1)
                                                    + " "
                                                    + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (balanceAmt > 0) {
                            buffer.append(
                                    String.format(
                                            "%20s",
                                            String.format(
                                                    "%." + currencyNOD
                                                            + "f",
                                                    balanceAmt)
                                                    + " "
                                                    + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {

                            buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", balanceAmt)) + "\n");
                        }

                        // The balance lines print at size 14, larger than the size 0 used for the
                        // body above.
                        printfManager.printf_bold_size(buffer.toString(), 14, false);
                        buffer.delete(0, buffer.length());
                    }

                    if (dbUtils.isNarrationInPrint()) {
                        // Narration prints only when isNarrationInPrint() is on and the trimmed text is not empty.
                        if(mastCursor.getString(19).trim().length() > 0) {
                            printfManager.printf_bold_size("\n", 14, false);
                            printfManager.printf_bold_size("Narration : " + mastCursor.getString(19).trim() + "\n", 14, false);
                        }
                    }

                    if(dbUtils.isSalesmanNamePrint()){
                        printfManager.printfWrap(1);
                        // Two 16-column halves sit side by side to fill 32 columns. A value longer
                        // than 16 characters pushes the right half along instead of being cut.
                        buffer.append(String.format("%-16s","Rcvd.By:" + dbUtils.getSalesman()));
                        buffer.append(String.format("%-16s","Issued By:") + "\n");
                        buffer.append(String.format("%-16s","Mob:" + dbUtils.getSalesmanMobile()));
                        buffer.append(String.format("%-16s","Mob:") + "\n");
                        buffer.append(String.format("%-16s","SIGN:") );
                        buffer.append(String.format("%-16s","SIGN:") + "\n");
                        printfManager.printf_bold_size(buffer.toString(), 14, false);
                        buffer.delete(0, buffer.length());
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        printfManager.printfWrap(1);
                        // The time shown is when the receipt is printed, not the voucher date.
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);
                    }
                }
                mastCursor.close();
            }
        } catch (Exception e) {
            // This also catches a null column value that reaches trim() and a missing crCompany
            // row, since both throw here.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds the receipt report from ReceiptMaster and prints it. It returns false only when an
     * exception was caught.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strbuild = new StringBuilder();
        Cursor crPaymentList, crPaymentDetails, crPayModeDetails;
        try {
            String REP_MODE = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LLNAME = getIntent().getStringExtra("LNAME");
            String fDate = getIntent().getStringExtra("FROMDATE");
            String tDate = getIntent().getStringExtra("TODATE");
            String dLName = "";
            // With xRequest 1 the report is limited to one party, matched by PartyID when LID is
            // positive and by name otherwise.
            if (xRequest == 1) {
                if (LID > 0) {
                    dLName = " AND PartyID=" + LID + " ";
                } else {
                    // quotes in the party name are doubled so they stay inside the SQL literal
                    dLName = " AND Party='" + String.valueOf(LLNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                // '%%' matches any non-null text, so rows are only dropped when both VoucherNo and
                // Party are NULL.
                dLName = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            String godownFilter = " ";
            // The godown filter applies only when GSW is 1. The name match ignores case.
            if (permissions.GSW == 1) {
                godownFilter = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }
            String rFilter1 = " ";
            // Any FILTER value other than these three leaves rFilter1 blank, which includes every
            // mode. A missing FILTER extra makes the switch throw, and the catch below turns that
            // into a false return.
            switch (REP_MODE) {
                case "CASH":
                    rFilter1 = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    rFilter1 = " AND RMode='Cheque' ";
                    break;
                case "UPI":
                    rFilter1 = " AND RMode='UPI' ";
                    break;
            }

            // fDate and tDate are compared as text against date(VoucherDate), which SQLite returns
            // as YYYY-MM-DD. They must use that form to sort correctly. All three queries share
            // this WHERE clause, so the totals, the per-mode groups and the detail rows always
            // cover the same receipts.
            crPayModeDetails = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + dLName + rFilter1 + godownFilter + " ORDER BY pm._id desc", new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // An aggregate without GROUP BY always returns one row. The columns are 0 amount, 1
            // count (SUM(1)), 2 discount and 3 collected amount.
            crPaymentList = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + dLName + rFilter1 + godownFilter, new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // One row per RMode. The columns are 0 mode, 1 amount, 2 count, 3 discount and 4
            // collected amount.
            crPaymentDetails = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + dLName + rFilter1 + godownFilter + " GROUP BY RMode ORDER BY RMode", new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            if (crPayModeDetails != null) {
                // When no receipt matches, nothing is printed, yet the method still returns true.
                if (crPayModeDetails.getCount() > 0) {
                    strbuild.delete(0, strbuild.length());
                    // The company column indexes used below depend on crCompany's query order. The
                    // cursor must hold at least one row.
                    crCompany.moveToPosition(0);
                    // The logo needs the setting, a loaded bitmap and a non-empty path. A failed
                    // logo print does not stop the report.
                    if (dbUtils.isLogoInPrint()) {
                        if (logoimg != null) {
                            if (dbUtils.getLogoUrl().length() > 0) {
                                try {
                                    printfManager.printBitmap(logoimg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // company header lines, each centred on the 32-column roll
                    int x = printfManager.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                    printfManager.printTabSpace(x);
                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);

                    if (crCompany.getString(4).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }


                    if (crCompany.getString(5).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }


                    if (crCompany.getString(7).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - (("PIN " + crCompany.getString(7)).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }


                    // Columns 16 and 18 are joined with a comma and empty parts are skipped. "A"
                    // and "B" give "A,B", and "A" alone gives "A".
                    String AC = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        AC = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (AC.trim().length() > 0) {
                            AC = AC + "," + crCompany.getString(18).trim();
                        } else {
                            AC = crCompany.getString(18).trim();
                        }
                    }

                    if (AC.trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, AC) - (AC.length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(AC + "\n", 12, true);
                    }
                    // The same joining rule applies to columns 8 and 9.
                    AC = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        AC = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (AC.trim().length() > 0) {
                            AC = AC + "," + crCompany.getString(9).trim();
                        } else {
                            AC = crCompany.getString(9).trim();
                        }
                    }
                    if (AC.trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, AC) - (AC.length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(AC + "\n", 12, true);
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }


                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label is GSTIN when gstTax is 1 and TRN otherwise.
                        x = printfManager.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) - (((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                    }
                    // The excise number prints only when EXCS is 1 and column 39 is not blank.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            x = printfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - (("EXCISE NO:" + crCompany.getString(39)).length() / 2);
                            printfManager.printTabSpace(x);
                            printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                        }

                    }
                    // Header lines go straight to the printer, while the body collects in strbuild
                    // and is sent in one call at the end. As a result, the header always prints
                    // first.
                    strbuild.append("\n");
                    x = printfManager.getTextCenterLeft(32, "RECEIPT REPORT") - ("RECEIPT REPORT".length() / 2);
                    printfManager.printTabSpace(x);
                    printfManager.printf_bold_size("RECEIPT REPORT" + "\n", 12, true);
                    strbuild.append(seperator);
                    strbuild.append("Godown : " + dbUtils.getGodown() + "\n");
                    strbuild.append("MODE : " + REP_MODE + "\n");
                    // Every layout row adds up to 32 columns, for example 10+8+14 and 11+9+12.
                    // Width formats pad but never truncate, so longer text pushes past the row.
                    strbuild.append(String.format("%-32s", "DATE : " + fDate + " to " + tDate) + "\n");
                    // LLNAME must be non-null here, or the report fails through the catch.
                    if (LLNAME.trim().length() > 0) {
                        strbuild.append(String.format("%-32s", "LNAME : " + LLNAME) + "\n");
                    }
                    strbuild.append(String.format("%-10s", ""));
                    strbuild.append(String.format("%8s", "Count"));
                    strbuild.append(String.format("%14s", "Amount") + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(String.format("%11s", "Discount"));
                        strbuild.append(String.format("%11s", "C.Amount") + "\n");
                    }
                    crPaymentList.moveToPosition(0);
                    strbuild.append(String.format("%-10s", "Total"));
                    strbuild.append(String.format("%8s", crPaymentList.getString(1)));
                    // currencyNOD builds the pattern, so with 2 the value 1234.5 prints as
                    // "1234.50".
                    strbuild.append(String.format("%14s", String.format("%." + currencyNOD + "f", crPaymentList.getDouble(0))) + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPaymentList.getDouble(2))));
                        strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPaymentList.getDouble(3))) + "\n");
                    }
                    crPaymentList.moveToPosition(1);
                    if (crPaymentDetails != null) {
                        for (int xx = 0; xx < crPaymentDetails.getCount(); xx++) {
                            crPaymentDetails.moveToPosition(xx);
                            strbuild.append(String.format("%-10s", crPaymentDetails.getString(0)));
                            strbuild.append(String.format("%8s", crPaymentDetails.getString(2)));
                            strbuild.append(String.format("%14s", String.format("%." + currencyNOD + "f", crPaymentDetails.getDouble(1))) + "\n");
                            if (dbUtils.isAddDiscInReceipt()) {
                                strbuild.append(String.format("%-10s", ""));
                                strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPaymentDetails.getDouble(3))));
                                strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPaymentDetails.getDouble(4))) + "\n");
                            }
                        }
                        crPaymentDetails.close();
                    }
                    strbuild.append(seperator);
                    // With a single party every row shares the same party, so the Party column is
                    // dropped and Mode takes the full width.
                    if (xRequest == 1) {
                        strbuild.append(String.format("%-32s", "Mode") + "\n");
                    } else {
                        strbuild.append(String.format("%-26s", "Party"));
                        strbuild.append(String.format("%6s", "Mode") + "\n");
                    }
                    strbuild.append(String.format("%-12s", "DATE"));
                    strbuild.append(String.format("%-20s", "VchNo") + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        strbuild.append(String.format("%11s", "Amount"));
                        strbuild.append(String.format("%9s", "Disc"));
                        strbuild.append(String.format("%12s", "C.Amount") + "\n");

                    } else {
                        strbuild.append(String.format("%32s", "Amount") + "\n");
                    }
                    strbuild.append(seperator);
                    // Rows come newest first, ordered by descending _id.
                    for (int xx = 0; xx < crPayModeDetails.getCount(); xx++) {
                        crPayModeDetails.moveToPosition(xx);
                        if (xRequest == 1) {
                            strbuild.append(String.format("%-32s", crPayModeDetails.getString(7).trim()) + "\n");
                        } else {
                            strbuild.append(String.format("%-26s", crPayModeDetails.getString(4).trim()));
                            strbuild.append(String.format("%6s", crPayModeDetails.getString(7).trim()) + "\n");
                        }
                        strbuild.append(String.format("%-12s", crPayModeDetails.getString(2).trim()));
                        strbuild.append(String.format("%-20s", crPayModeDetails.getString(3).trim()) + "\n");
                        if (dbUtils.isAddDiscInReceipt()) {
                            strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(5))));
                            // Detail columns follow the SELECT list: 5 VoucherAmount, 8
                            // RecDiscount, 9 RecCAmt.
                            strbuild.append(String.format("%9s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(8))));
                            strbuild.append(String.format("%12s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(9))) + "\n");
                        } else {
                            strbuild.append(String.format("%32s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(5))) + "\n");
                        }

                    }
                    strbuild.append(seperator);
                    // The body is sent at size 0 without bold, unlike the header lines.
                    printfManager.printf_bold_size(strbuild.toString(), 0, false);
                    strbuild.delete(0, strbuild.length());
                }
                crPayModeDetails.close();
            }
            crPaymentList.close();
        } catch (Exception ex) {
            // Any failure, including a query or cursor error, shows its text here and returns
            // false.
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    // Prints a combined entry: its sales, sales return and receipt vouchers, followed by the party balance.
    private boolean creatSRRData() {
        // Returns false only after an exception, whose text is shown in tvMessage; every other
        // path returns true.
        StringBuilder location = new StringBuilder();
        Cursor crCombined = null;
        String salesInfo = "",narration="";
        try {
            crCombined = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});

            // The IDs stay 0 when no combined row matches. Every voucher section is then skipped,
            // but the balance and footer blocks below still run.
            int SMID = 0, RTMID = 0, RECMID = 0;
            // A null cursor ends the method with true, so nothing is printed and the caller still
            // sees success.
            if (crCombined == null) {
                return true;
            }
            if (crCombined.getCount() > 0) {
                crCombined.moveToPosition(0);
                crCombined.getInt(0);
                SMID = crCombined.getInt(1);
                RTMID = crCombined.getInt(2);
                RECMID = crCombined.getInt(3);
            }

            double salesTotalAmt = 0, returnTotalAmt = 0, receiptTotalAmt = 0;
            int partyID = 0;

            Cursor crMaster = null, crDetails = null, crtotal = null, crLedger = null;
            if (SMID > 0) {
                crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(SMID), dbUtils.getCompanyId()});
                // The SELECT order is an index contract: 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10
                // disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
                // SecondUnit, 22 MUNOD, 23 ALTUNOD, 31 ConvQty, 33 AConvQty, 35 RateUnit. The
                // loops read these by position, so inserting or reordering columns shifts every
                // later read. IncRate adds IGST+CESS only when rates are not inclusive, and the
                // tiny 0.00000000000009 is added before rounding so a stored value just below a
                // half step still rounds up. For example, enteredRate 100 with IGST 18 and CESS 0
                // gives 118.00.
                crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(SMID)});
                // The table name is chosen between two fixed names only. The Amount filter drops
                // zero and NULL rows so that empty ledgers do not print.
                crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ((permissions.taxSeprate == 1) ? "SalesLedgerDetails2" : "SalesLedgerDetails") + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(SMID)});
                // Column 0 is the taxable sum used for "Taxable Amt"/"Sub Total". Column 1
                // includes tax, CESS and excise and is printed only when dbUtils.isIncRateInPrint() is true.
                crtotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(SMID)});
            }
            if (crMaster != null && crMaster.getCount() > 0) {
                location.delete(0, location.length());
                crCompany.moveToPosition(0);
                crMaster.moveToPosition(0);
                // The columns are read by name, and ifnull in the query guarantees a string, so
                // trim() never meets null here.
                SAQRString=crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                INDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                INDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                INDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                int spaceCount = 0;

                 if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                    try {
                        // A failed logo print is only logged so that the text receipt still
                        // prints.
                        printfManager.printBitmap(logoimg);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }


                // The layouts are sized to 32 characters per line. Each centred heading subtracts
                // half its own length, with integer division, from getTextCenterLeft's result.
                spaceCount = PrintfManager.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                printfManager.printTabSpace(spaceCount);
                printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);

                if (crCompany.getString(4).trim().length() > 0) {
                    spaceCount = PrintfManager.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    spaceCount = PrintfManager.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    spaceCount = PrintfManager.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    spaceCount = PrintfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - (("PIN " + crCompany.getString(7)).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                }

                // The two address parts are joined with a comma and empty parts are skipped. "A"
                // and "B" give "A,B"; only "B" gives "B".
                String address = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    address = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address += "," + crCompany.getString(18).trim();
                    } else {
                        address = crCompany.getString(18).trim();
                    }
                }

                if (address.trim().length() > 0) {
                    spaceCount = PrintfManager.getTextCenterLeft(32, address) - (address.length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(address + "\n", 12, true);
                }
                address = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    address = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address += "," + crCompany.getString(9).trim();
                    } else {
                        address = crCompany.getString(9).trim();
                    }
                }
                if (address.trim().length() > 0) {
                    spaceCount = PrintfManager.getTextCenterLeft(32, address) - (address.length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(address + "\n", 12, true);
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    spaceCount = PrintfManager.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                }

                if (crCompany.getString(12).trim().length() > 0) {
                    spaceCount = PrintfManager.getTextCenterLeft(32, ((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)) - (((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                }
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                    spaceCount = PrintfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                }

                location.append("\n");
                String ReceiptHeads = "";
                // gstTax 1000 or dbUtils.isUnregisteredCompany() selects the plain layout, with no HSN and a Unit
                // column in place of Tax. The same test recurs throughout so that headings and
                // rows agree.
                if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                    ReceiptHeads = "INVOICE";
                } else if (dbUtils.isCompositionCompany()) {
                    ReceiptHeads = "INVOICE";
                } else {
                    if(dbUtils.hasTaxSales(SMID)) {
                        ReceiptHeads = "TAX INVOICE";
                    }else{
                        ReceiptHeads = "BILL OF SUPPLY";
                    }
                }

                spaceCount = PrintfManager.getTextCenterLeft(32, ReceiptHeads) - ReceiptHeads.length() / 2;
                printfManager.printTabSpace(spaceCount);
                printfManager.printf_bold_size(ReceiptHeads + "\n", 8, true);


                location.delete(0, location.length());
                // "(Copy)" is right-aligned in the full 32-character width.
                if (dbUtils.isLimitPrintCount() && printMaxLimit > 0 && dbUtils.getPrintCount(Type, ID) > 0) {
                    String cp = "(Copy)";
                    location.append(String.format("%32s", cp) + "\n");
                }
                location.append(seperator);
                location.append("NO." + crMaster.getString(0) + "\n");

                location.append(String.format("%-16s", "DATE " + crMaster.getString(1)) + "\n");
                location.append(String.format("%-16s", "TIME " + crMaster.getString(2)) + "\n");
                location.append(seperator);
                location.append(String.format("%-10s", "Customer : "));
                // For the "Cash" party, a non-empty EnteredName (column 14) is printed in place of
                // the party name.
                location.append(((crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5)) + "\n");
                if (crMaster.getString(6).trim().length() > 0) {
                    location.append(String.format("%-10s", ""));
                    location.append(crMaster.getString(6) + "\n");
                }
                if (crMaster.getString(7).trim().length() > 0) {
                    location.append(String.format("%-10s", ""));
                    location.append(crMaster.getString(7) + "\n");
                }
                if (crMaster.getString(8).trim().length() > 0) {
                    location.append(String.format("%-10s", ""));
                    location.append(crMaster.getString(8) + "\n");
                }
                if (crMaster.getString(11).trim().length() > 0) {
                    location.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                    location.append(crMaster.getString(11) + "\n");
                }

                location.append(seperator);
                location.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, SMID, 10, seperator));
                if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                    location.append(String.format("%-32s", "ItemName") + "\n");
                } else {
                    location.append(String.format("%-32s", "ItemName-HSN") + "\n");
                }
                // The column widths 7 + 6 + 13 + 6 fill the 32-character line. The item rows below
                // use the same widths and the same gstTax/isUnregisteredCompany condition, so the header and rows
                // must change together.
                location.append(String.format("%7s", "Qty"));
                if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                    location.append(String.format("%6s", "Unit"));
                } else {
                    location.append(String.format("%6s", "Tax"));
                }
                String DesRate = "Rate";
                if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                    if (dbUtils.isIncRateInPrint()&& !dbUtils.isPrintBothRate()) {
                        DesRate = "Inc.Rate";
                    }
                }
                location.append(String.format("%13s", DesRate));
                location.append(String.format("%6s", "Disc") + "\n");

                if (dbUtils.isPrintBothRate() && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                    location.append(String.format("%16s", "Inc.Rate"));
                    location.append(String.format("%16s", "Amount") + "\n");
                    location.append(String.format("%32s", "Inc.Amount") + "\n");
                } else {
                    location.append(String.format("%32s", "Amount") + "\n");
                }

                location.append(seperator);
                // The header is flushed before the item loop, so the buffer holds one section at a
                // time.
                printfManager.printf_bold_size(location.toString(), 0, false);
                location.delete(0, location.length());
                boolean HaveFree = false;
                // The first pass prints only lines with a sold quantity above 0 and notes whether
                // any line carries a free quantity. A line with only free quantity therefore
                // appears only under "*Free Items".
                for (int i = 0; i < crDetails.getCount(); i++) {
                    crDetails.moveToPosition(i);
                    if (crDetails.getDouble(4) > 0) {
                        HaveFree = true;
                    }
                    if (crDetails.getDouble(3) > 0) {

                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                            location.append(String.format("%-32s", crDetails.getString(1)) + "\n");
                        } else {
                            location.append(String.format("%-32s", crDetails.getString(1) + "-" + crDetails.getString(2)) + "\n");
                        }
                        int NOD = crDetails.getInt(22);
                        // Quantities in the second unit are printed with ALTUNOD decimals, all
                        // others with MUNOD. Both fall back to 3 in the query.
                        if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                            NOD = crDetails.getInt(23);
                        }
                        location.append(String.format("%7s", String.format("%." + NOD + "f", crDetails.getDouble(3))));
                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                            location.append(String.format("%6s", crDetails.getString(5)));
                        } else {
                            // In the GST layout this column shows the IGST percentage.
                            location.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(8))));
                        }
                        double rate = crDetails.getDouble(6);
                        double total = crDetails.getDouble(17);
                        // In inclusive-rate display the rate becomes IncRate. The amount is the
                        // stored inclusive total when a discount was entered, otherwise qty ×
                        // IncRate. For example, qty 2 at 118.00 gives 236.00. The discount case
                        // uses the stored total because qty × rate would leave the discount out.
                        if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                            if (dbUtils.isIncRateInPrint()&& !dbUtils.isPrintBothRate()) {
                                rate = crDetails.getDouble(18);
                                if (crDetails.getDouble(14) > 0) {
                                    total = crDetails.getDouble(19);
                                } else {
                                    total = crDetails.getDouble(3) * rate;
                                }
                            }
                        }

                        location.append(String.format("%13s", String.format("%." + currencyNOD + "f", rate)));
                        location.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(10))) + "\n");
                        if (dbUtils.isPrintBothRate() && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                            double Rate=0;
                            // When the rate unit is the first unit, the first-unit converted
                            // quantity (ConvQty) is used; otherwise the alternate one (AConvQty)
                            // is used.
                            if (crDetails.getString(35).equals(crDetails.getString(20))) {
                                Rate=crDetails.getDouble(31);
                            }else{
                                Rate=crDetails.getDouble(33);
                            }
                            double unitRate =0;
                            // A zero converted quantity leaves unitRate at 0 instead of dividing
                            // by zero. Otherwise it is the inclusive total per rate-unit quantity,
                            // e.g. 236 / 2 gives 118 before dbUtils.roundValue is applied.
                            if(Rate>0) {
                                unitRate= dbUtils.roundValue((crDetails.getDouble(19) / Rate), currencyNOD);
                            }
                            location.append(String.format("%16s", String.format("%." + currencyNOD + "f", unitRate)));
                            location.append(String.format("%16s", String.format("%." + currencyNOD + "f", total)) + "\n");
                            location.append(String.format("%32s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                        } else {
                            location.append(String.format("%32s", String.format("%." + currencyNOD + "f", total)) + "\n");
                        }
                    }
                }
                if (HaveFree) {
                    location.append("*Free Items\n");
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        if (crDetails.getDouble(4) > 0) {
                            location.append(String.format("%-32s", crDetails.getString(1)) + "\n");
                            int NOD = crDetails.getInt(22);
                            if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                NOD = crDetails.getInt(23);
                            }
                            location.append(String.format("%7s", String.format("%." + NOD + "f", crDetails.getDouble(4))));
                            location.append(String.format("%6s", ""));
                            location.append(String.format("%13s", ""));
                            location.append(String.format("%5s", "") + "\n");
                        }
                    }
                }
                location.append(seperator);
                printfManager.printf_bold_size(location.toString(), 0, false);
                location.delete(0, location.length());
                crDetails.close();
                crtotal.moveToPosition(0);
                // The tax-inclusive subtotal is printed as an extra line ahead of the taxable
                // amount, not in place of it.
                if (dbUtils.isIncRateInPrint()) {
                    location.append(String.format("%-12s", "Sub Total"));
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", crtotal.getDouble(1))) + "\n");
                    printfManager.printf_bold_size(location.toString(), 12, true);
                    location.delete(0, location.length());
                    location.append(seperator);
                    printfManager.printf_bold_size(location.toString(), 0, false);
                    location.delete(0, location.length());
                }

                if ((permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                    location.append(String.format("%-12s", "Sub Total"));
                } else {
                    location.append(String.format("%-12s", "Taxable Amt"));
                }

                location.append(String.format("%2s", ":"));
                location.append(String.format("%18s", String.format("%." + currencyNOD + "f", crtotal.getDouble(0))) + "\n");
                crtotal.close();
                for (int i = 0; i < crLedger.getCount(); i++) {
                    crLedger.moveToPosition(i);
                    location.append(String.format("%-12s", crLedger.getString(0).trim()));
                    location.append(String.format("%2s", ":"));
                    location.append(String.format("%18s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                }
                crLedger.close();
                printfManager.printf_bold_size(location.toString(), 0, false);
                location.delete(0, location.length());
                location.append(String.format("%-12s", "Total"));
                location.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                printfManager.printf_bold_size(location.toString(), 14, false);
                location.delete(0, location.length());
                // These values are kept for the balance section, which prints after all vouchers.
                salesTotalAmt = crMaster.getDouble(3);
                partyID = crMaster.getInt(4);
                salesInfo = dbUtils.getVoucherDeclaration("SALES", crMaster.getString(15));

                if (dbUtils.isLpoDetailsInPrint()) {
                    String LpoNo = crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim();
                    if (LpoNo.length() > 0) {
                        location.append(String.format(seperator));
                        location.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        location.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        printfManager.printf_bold_size(location.toString(), 12, false);
                        location.delete(0, location.length());
                    }
                }

                // The narration is held back and printed after the balance section.
                if (dbUtils.isNarrationInPrint() && crMaster.getString(16).trim().length() > 0) {
                    narration = "Narration : " + crMaster.getString(16).trim();
                }
            }

            if (RTMID > 0) {
                // When dbUtils.isRpQty() is false, replace-only returns are filtered out. Such a return
                // then prints nothing and returnTotalAmt stays 0 in the balance section.
                String replace = " ";
                if (!dbUtils.isRpQty()) {
                    replace = "and ifnull(ReplaceOnly,'No')='No'";
                }

                crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster  where _id =? and CompanyId=?" + replace, new String[]{String.valueOf(RTMID), dbUtils.getCompanyId()});
                // Column 3 is the combined Qty+DQty and column 4 is RPQty. The loop below prints
                // them as RTQty and RP.Qty by position.
                crDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?", new String[]{String.valueOf(RTMID)});
                crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ((permissions.taxSeprate == 1) ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails") + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(RTMID)});
                crtotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(RTMID)});
                if (crMaster != null) {
                    if (crMaster.getCount() > 0) {
                        location.delete(0, location.length());
                        crCompany.moveToPosition(0);
                        crMaster.moveToPosition(0);
                        RTINDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                        RTINDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        RTINDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                        // Unlike the sales headings, the half-width is a fixed number here. 6 is
                        // "SALES RETURN" (12 characters) / 2, so changing the title text needs
                        // this number changed with it.
                        int spaceCount = PrintfManager.getTextCenterLeft(32, "SALES RETURN");
                        printfManager.printTabSpace(spaceCount - 6);
                        printfManager.printf_bold_size("SALES RETURN" + "\n", 12, true);

                        location.append(seperator);
                        location.append("NO." + crMaster.getString(0) + "\n");
                        location.append(seperator);
                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                            location.append(String.format("%-32s", "ItemName") + "\n");
                        } else {
                            location.append(String.format("%-32s", "ItemName-HSN") + "\n");
                        }
                        // When dbUtils.isRpQty() is true, the return and replace quantities are shown
                        // side by side.
                        if (dbUtils.isRpQty()) {
                            location.append(String.format("%7s", "RTQty"));
                            location.append(String.format("%7s", "RP.Qty"));
                        } else {
                            // A blank 7-character column keeps RTQty, Unit and Rate in the same
                            // places as the two-quantity layout.
                            location.append(String.format("%7s", ""));
                            location.append(String.format("%7s", "RTQty"));
                        }
                        location.append(String.format("%6s", "Unit"));
                        location.append(String.format("%12s", "Rate") + "\n");
                        location.append(String.format("%32s", "Amount") + "\n");
                        location.append(seperator);
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);

                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                location.append(String.format("%-32s", crDetails.getString(1)) + "\n");

                            } else {
                                location.append(String.format("%-32s", crDetails.getString(1) + "-" + crDetails.getString(2)) + "\n");
                            }

                            if (dbUtils.isRpQty()) {
                                location.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                                location.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(4))));
                            } else {
                                location.append(String.format("%7s", ""));
                                location.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            }

                            location.append(String.format("%6s", crDetails.getString(5)));
                            location.append(String.format("%12s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))) + "\n");
                            location.append(String.format("%32s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");
                        }
                        location.append(seperator);
                        crDetails.close();
                        crtotal.moveToPosition(0);

                        if ((permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                            location.append(String.format("%-12s", "Sub Total"));
                        } else {
                            location.append(String.format("%-12s", "Taxable Amt"));
                        }

                        location.append(String.format("%2s", ":"));
                        location.append(String.format("%18s", String.format("%." + currencyNOD + "f", crtotal.getDouble(0))) + "\n");
                        crtotal.close();
                        for (int i = 0; i < crLedger.getCount(); i++) {
                            crLedger.moveToPosition(i);
                            location.append(String.format("%-12s", crLedger.getString(0).trim()));
                            location.append(String.format("%2s", ":"));
                            location.append(String.format("%18s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                        }
                        crLedger.close();

                        location.append(String.format("%-12s", "Total"));
                        location.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                        printfManager.printf_bold_size(location.toString(), 0, false);
                        location.delete(0, location.length());
                        returnTotalAmt = crMaster.getDouble(3);
                    }
                    crMaster.close();
                }
            }

            if (RECMID > 0) {
                // Column 13 is 'Cash' for cash receipts and the account name otherwise. The cheque
                // block below depends on that value.
                crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(RECMID), dbUtils.getCompanyId()});
                if (crMaster != null) {
                    if (crMaster.getCount() > 0) {
                        location.delete(0, location.length());
                        crCompany.moveToPosition(0);
                        crMaster.moveToPosition(0);
                        int spaceCount = PrintfManager.getTextCenterLeft(32, "RECEIPT INVOICE");
                        // 7 is "RECEIPT INVOICE" (15 characters) / 2 under integer division, and
                        // must follow any change to the title.
                        printfManager.printTabSpace(spaceCount - 7);
                        printfManager.printf_bold_size("RECEIPT INVOICE" + "\n", 12, true);

                        location.append(seperator);
                        location.append("NO." + crMaster.getString(0) + "\n");
                        location.append(seperator);
                        location.append("Received By : " + crMaster.getString(13) + "\n");
                        // Cheque and bank details are printed for every mode other than Cash and
                        // UPI.
                        if (!crMaster.getString(13).trim().equals("Cash") && !crMaster.getString(13).trim().equals("UPI")) {
                            location.append(" Cheque No     : " + crMaster.getString(16) + "\n");
                            location.append(" Cheque Date   : " + crMaster.getString(15) + "\n");
                            location.append(" Bank Name     : " + crMaster.getString(17) + "\n");
                            location.append(" Branch Name   : " + crMaster.getString(18) + "\n");
                        }
                        location.append(seperator);
                        location.append(String.format("%-12s", "Amount"));
                        location.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                        printfManager.printf_bold_size(location.toString(), 0, false);
                        location.delete(0, location.length());
                        receiptTotalAmt = crMaster.getDouble(3);
                    }
                    crMaster.close();
                }
            }
            // CBal is overwritten by each voucher block in turn, so the printed Balance comes from
            // the last present one in the order sales, receipt, sales return. Reordering these
            // blocks changes which balance is shown. partyID is taken only from the sales master,
            // so without a sales voucher it stays 0.
            if (dbUtils.isOutstandingInPrint()) {


                printfManager.printfWrap(1);
                location.append(seperator_);
                location.append(String.format("%-10s", "Prev.Bal"));
                location.append(String.format("%2s", ":"));
                double PBal = dbUtils.getOutstandingBeforeBill(partyID, Type, SMID);
                double CBal = 0;
                // The sign chooses the suffix string. A negative balance is printed as its
                // magnitude with errMsg221, a positive one with errMsg222.
                if (PBal < 0) {
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", PBal * -1) + " " + getResources().getString(R.string.errMsg221)) + "\n");
                } else if (PBal > 0) {
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", PBal) + " " + getResources().getString(R.string.errMsg222)) + "\n");
                } else {
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", PBal)) + "\n");
                }

                if (SMID > 0) {
                    location.append(String.format("%-10s", "Sales AMT"));
                    location.append(String.format("%2s", ":"));
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", salesTotalAmt) + " " + getResources().getString(R.string.errMsg221)) + "\n");
                    CBal = dbUtils.getOutstandingThroughBill(partyID, "SALES", SMID);
                }

                if (RECMID > 0) {
                    location.append(String.format("%-10s", "Rece.AMT"));
                    location.append(String.format("%2s", ":"));
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", receiptTotalAmt) + " " + getResources().getString(R.string.errMsg222)) + "\n");
                    CBal = dbUtils.getOutstandingThroughBill(partyID, "RECEIPT", RECMID);
                }


                if (RTMID > 0) {
                    location.append(String.format("%-10s", "S.Ret.AMT"));
                    location.append(String.format("%2s", ":"));
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", returnTotalAmt) + " " + getResources().getString(R.string.errMsg222)) + "\n");
                    CBal = dbUtils.getOutstandingThroughBill(partyID, "SALESRETURN", RTMID);
                }
                location.append(String.format("%-10s", "Balance"));
                location.append(String.format("%2s", ":"));
                if (CBal < 0) {
                    location.append(String.format("%20s", getResources().getString(R.string.errMsg221) + " " + String.format("%." + currencyNOD + "f", (CBal * -1))) + "\n");
                } else if (CBal > 0) {
                    location.append(String.format("%20s", getResources().getString(R.string.errMsg222) + " " + String.format("%." + currencyNOD + "f", (CBal))) + "\n");
                } else {
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", (CBal))) + "\n");
                }
                location.append(seperator_);
                printfManager.printf_bold_size(location.toString(), 14, false);
                location.delete(0, location.length());
            }
            if(narration.trim().length()>0){
                printfManager.printf_bold_size("\n", 14, false);
                printfManager.printf_bold_size(narration + "\n", 14, false);
            }
            if (salesInfo.length() > 0) {
                printfManager.printf_bold_size("\n", 14, false);
                // The sales info is printed in pieces of 48 characters, one per line.
                List<String> splitTxt = Utils.splitEqually(salesInfo.trim(), 48);
                for (int i = 0; i < splitTxt.size(); i++) {
                    printfManager.printf_bold_size(splitTxt.get(i) + "\n", 14, false);
                }
            }
              // These fields were filled from the sales and sales return masters above. Their "No"
              // and empty defaults keep a block silent when its master was not read. The QR is
              // printed only when an IRN number exists.
              if (permissions.IEI == 1 && INDEIDetails.equals("Yes")&& !INDEIIRNNumber.isEmpty() ){
                Bitmap b = Utils.getQrCode(INDEIQREncryptedData);
                printfManager.printfWrap(1);
                try {
                    printfManager.printBitmap(b);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                location.append("IRN NUMBER (Sales)\n");
                location.append(INDEIIRNNumber);
                printfManager.printf_bold_size(location.toString().trim()+ "\n", 14, false);
                location.delete(0, location.length());
            }
            if (permissions.IEI == 1 && RTINDEIDetails.equals("Yes")&& !RTINDEIIRNNumber.isEmpty() ){
                Bitmap b = Utils.getQrCode(RTINDEIQREncryptedData);
                printfManager.printfWrap(1);
                try {
                    printfManager.printBitmap(b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                location.append("IRN NUMBER (Sales Return)\n");
                location.append(RTINDEIIRNNumber);
                printfManager.printf_bold_size(location.toString().trim()+ "\n", 14, false);
                location.delete(0, location.length());

            }
            // The sales QR code is printed only for the "SALES" type and only when a QR string was
            // read from the sales master.
            if (Type.equals("SALES")&&dbUtils.isSaQrEnabled()&& SAQRString.length()>0){
                Bitmap b = Utils.getQrCode(SAQRString);
                printfManager.printfWrap(2);
                try {
                    printfManager.printBitmap(b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (dbUtils.isPrintDateInBtPrinter()) {
                printfManager.printfWrap(1);
                Calendar cal = Calendar.getInstance();
                printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(cal.getTime()) + "\n", 12, false);
            }
            crCombined.close();
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }

        return true;
    }

    /**
     * Prints the voucher with _id ID section by section through printfManager, on a fixed
     * 32-character line. Returns true when the whole sequence finishes, and also when the master
     * query finds no row, in which case nothing is printed. Any exception stops printing where it
     * occurred, keeps the sections already sent, puts the exception text into tvMessage and
     * returns false.
     */
    private boolean creatSalesData() {
        StringBuilder header_details = new StringBuilder();
        String TRN = "TRN ";
        try {
            // Every fixed-width row adds up to this width: 7+6+13+6, 16+16, 12+2+18, 12+20,
            // 10+2+20 and 12+10+10 all equal 32. Change one field width and the others on that row
            // must shrink to match.
            int cols = 32;
            boolean has_free_items = false;

            // Columns are read both by name and by position: 0 VoucherNo, 1 date, 2 time, 3
            // VoucherAmount, 4 PartyID, 5 Party, 6-8 address lines, 11 GSTIN, 14 EnteredName, 15
            // VchType, 16 Narration. The LEFT JOIN keeps sales that have no receipt. For those,
            // the ifnull defaults make RecId and RecAMT 0, which the recId > 0 checks rely on.
            Cursor crMaster = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address," +
                    "ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode," +
                    "EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO" +
                    ",ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails" +
                    ",ifnull(INDEIDetails,'No') as INDEIDetails" +
                    ",ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData" +
                    ",ifnull(INDEIIRNNumber,'') as INDEIIRNNumber" +
                    "  from SalesMaster " +
                    " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Columns are read by position below, so this select list fixes the indices: 1
            // ItemName, 2 HSN, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17
            // total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD,
            // 26-28 the X fields, 31 ConvQty, 33 AConvQty, 35 RateUnit. Adding or reordering
            // columns shifts every getX(n) call. When InclusiveRate is 'Yes', IncRate is the
            // entered rate as is. Otherwise tax is added: rate 100 with IGST 5 and CESS 1 gives
            // 106.00. The tiny addend before round() nudges values stored just under a half
            // upward, so 2.675, held as 2.67499..., rounds to 2.68 and not 2.67.
            Cursor crDetail = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate," +
                    "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty," +
                    "sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit" +
                    ",ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)" +
                    ",ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            // The ledger table depends on permissions.taxSeprate. The Amount test drops zero and
            // NULL amounts, so such ledgers get no line.
            String ledgerTable=permissions.taxSeprate == 1?"SalesLedgerDetails2":"SalesLedgerDetails";
            Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgerTable+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});


            Cursor crSubTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            String salesMode;
            if (crMaster != null) {

                if (crMaster.getCount() > 0) {
                    header_details.delete(0, header_details.length());
                    // Company and master rows are read by index below, so both cursors are placed
                    // on their first row first.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // An empty SalesMode is treated as "Credit" everywhere below.
                    if (crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        salesMode = crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        salesMode = "Credit";
                    }
                    int recId = crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));

                    double recAmt = crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));

                    // The ifnull defaults in the query make these values non-null, so trim() here
                    // always has a string to work on.
                    SAQRString = crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // A failure while printing the logo is only logged, so the text header still
                    // prints.
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    int centerSpace = PrintfManager.getTextCenterLeft(cols, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                    printfManager.printTabSpace(centerSpace);
                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);
                    if (crCompany.getString(4).trim().length() > 0) {
                        centerSpace = PrintfManager.getTextCenterLeft(cols, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        centerSpace = PrintfManager.getTextCenterLeft(cols, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        centerSpace = PrintfManager.getTextCenterLeft(cols, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        centerSpace = PrintfManager.getTextCenterLeft(cols, "PIN " + crCompany.getString(7)) - ("PIN " + crCompany.getString(7)).length() / 2;
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }

                    // Joins company fields 16 and 18 with a comma and skips blank ones. "A" and
                    // "B" give "A,B", and only "B" gives "B". The line is printed only if
                    // something remains.
                    String addressLine1 = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addressLine1 = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addressLine1.trim().length() > 0) {
                            addressLine1 += "," + crCompany.getString(18).trim();
                        } else {
                            addressLine1 = crCompany.getString(18).trim();
                        }
                    }
                    if (addressLine1.trim().length() > 0) {
                        centerSpace = PrintfManager.getTextCenterLeft(cols, addressLine1) - (addressLine1.length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(addressLine1 + "\n", 12, true);
                    }

                    String addressLine2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addressLine2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addressLine2.trim().length() > 0) {
                            addressLine2 += "," + crCompany.getString(9).trim();
                        } else {
                            addressLine2 = crCompany.getString(9).trim();
                        }
                    }
                    if (addressLine2.trim().length() > 0) {
                        centerSpace = PrintfManager.getTextCenterLeft(cols, addressLine2) - (addressLine2.length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(addressLine2 + "\n", 12, true);
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        centerSpace = PrintfManager.getTextCenterLeft(cols, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label is "GSTIN " when gstTax is 1, otherwise "TRN ". The label's
                        // length is counted in the centring offset.
                        centerSpace = PrintfManager.getTextCenterLeft(cols, ((permissions.gstTax == 1 ? "GSTIN " : TRN) + crCompany.getString(12))) - (((permissions.gstTax == 1 ? "GSTIN " : TRN) + crCompany.getString(12))).length() / 2;
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : TRN) + crCompany.getString(12) + "\n", 12, true);
                    }

                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        centerSpace = PrintfManager.getTextCenterLeft(cols, ("EXCISE NO:"+crCompany.getString(39))) - (("EXCISE NO:"+crCompany.getString(39)).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39) + "\n", 12, true);
                    }

                    header_details.append("\n");
                    String printName;

                    if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
                        printName = "INVOICE";
                    }else{
                        if(dbUtils.isCompositionCompany()){
                            printName = "INVOICE";
                        }else{
                            if(dbUtils.hasTaxSales(ID)){
                                printName = "TAX INVOICE";
                            }else{
                                printName = "BILL OF SUPPLY";
                            }

                        }
                    }

                    centerSpace = PrintfManager.getTextCenterLeft(cols, (printName)) - ((printName).length() / 2);
                    printfManager.printTabSpace(centerSpace);
                    printfManager.printf_bold_size(printName + "\n", 12, true);




                    if (dbUtils.isSalesLblPrint()&& salesMode.equals("Credit")) {
                        // A credit sale fully covered by its receipt is shown as a cash sale
                        if (recId > 0 && crMaster.getDouble(3) <= recAmt) {
                            printName = "(cash sale)";
                        } else {
                            printName = "(credit sale)";
                        }
                        centerSpace = PrintfManager.getTextCenterLeft(cols, printName) - (printName.length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(printName + "\n", 12, true);
                    }


                    header_details.delete(0, header_details.length());
                    // "(Copy)" is right-aligned in the full 32 columns.
                    if (dbUtils.isLimitPrintCount() && (printMaxLimit > 0)&&dbUtils.getPrintCount(Type,ID)>0) {
                        header_details.append((String.format("%" + cols + "s", "(Copy)")) + "\n");

                    }
                    header_details.append(seperator);


                    header_details.append("NO." + crMaster.getString(0) + "\n");
                    header_details.append((String.format("%-" + (cols / 2) + "s", "DATE " + crMaster.getString(1)) ) + "\n");
                    header_details.append((String.format("%-" + (cols / 2) + "s", "TIME " + crMaster.getString(2)) ) + "\n");

                    header_details.append(seperator);
                    header_details.append(String.format("%-10s", "Customer : "));
                    // For a "Cash" party, the entered name is printed instead when one exists.
                    if (!crMaster.getString(5).trim().equals("Cash")) {
                        header_details.append(crMaster.getString(5) + "\n");
                    } else if (crMaster.getString(14).trim().length() > 0) {
                        header_details.append(crMaster.getString(14).trim() + "\n");
                    } else {
                        header_details.append(crMaster.getString(5) + "\n");
                    }
                    if (crMaster.getString(6).trim().length() > 0) {
                        // Continuation lines are indented by ten spaces to sit under the customer
                        // name.
                        header_details.append(String.format("%-10s", ""));
                        header_details.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        header_details.append(String.format("%-10s", ""));
                        header_details.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        header_details.append(String.format("%-10s", ""));
                        header_details.append(crMaster.getString(8) + "\n");
                    }

                    if (crMaster.getString(11).trim().length() > 0) {
                        header_details.append(String.format("%-10s", permissions.gstTax==1?"GSTIN ":TRN));
                        header_details.append(crMaster.getString(11) + "\n");
                    }

                    header_details.append(seperator);

                    header_details.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));


                    // This same condition (gstTax not 1000 and isUnregisteredCompany() false) picks the tax layout in
                    // the header, the item rows and the totals. All of them must keep using it, or
                    // header and rows stop lining up.
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        header_details.append((String.format("%-" + cols + "s", "ItemName-HSN")) + "\n");
                    } else {
                        header_details.append((String.format("%-" + cols + "s", "ItemName")) + "\n");
                    }
                    if (dbUtils.isXFieldInPrint()) {
                        header_details.append(String.format("%7s", dbUtils.getXField1Label()));
                        header_details.append((String.format("%7s", dbUtils.getXField2Label())) + "\n");
                    }
                    header_details.append(String.format("%7s", "Qty"));
                    String rateName = "Rate";

                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        header_details.append(String.format("%6s", "Tax"));
                        if (dbUtils.isIncRateInPrint() && !dbUtils.isUnregisteredCompany() && !dbUtils.isPrintBothRate()) {
                            rateName = "Inc.Rate";
                        }
                    } else {
                        header_details.append(String.format("%6s", "Unit"));
                    }
                    header_details.append(String.format("%13s", rateName));
                    header_details.append((String.format("%6s", "Disc")) + "\n");
                    // This layout prints three lines per item (Inc.Rate/Amount, then Inc.Amount).
                    // The item loop uses the identical condition, so header and rows match.
                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        header_details.append(String.format("%16s", "Inc.Rate"));
                        header_details.append((String.format("%16s", "Amount")) + "\n");
                        header_details.append((String.format("%32s", "Inc.Amount")) + "\n");

                    } else {
                        header_details.append((String.format("%32s", "Amount")) + "\n");
                    }
                    header_details.append(seperator);

                    printfManager.printf_bold_size(header_details.toString(), 0, false);
                    header_details.delete(0, header_details.length());

                    // Only rows with Qty > 0 are listed here. Free quantities are listed in their
                    // own section below, so an item with both appears in both places.
                    for (int i = 0; i < crDetail.getCount(); i++) {
                        crDetail.moveToPosition(i);

                        if (crDetail.getDouble(4) > 0) {
                            has_free_items = true;
                        }
                        if (crDetail.getDouble(3) > 0) {
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                header_details.append((String.format("%-" + cols + "s", crDetail.getString(1) + "-" + crDetail.getString(2))) + "\n");
                            } else {
                                header_details.append((String.format("%-" + cols + "s", crDetail.getString(1))) + "\n");
                            }
                            // Extra X values print only for rows whose XField is non-empty. A zero
                            // value prints nothing, so that line can be shorter than the header
                            // above it.
                            if (dbUtils.isXFieldInPrint()) {
                                if(crDetail.getString(26).trim().length()>0) {
                                    // %s on a double uses its default text form, so 2.0 prints as
                                    // "    2.0".
                                    header_details.append(crDetail.getDouble(27) > 0 ? String.format("%7s", crDetail.getDouble(27)) : "");
                                    header_details.append((crDetail.getDouble(28) > 0 ? String.format("%7s", crDetail.getDouble(28)) : "") + "\n");
                                }
                            }

                            // Quantity decimals come from the item's MUNOD. When the sold unit
                            // equals SecondUnit, ALTUNOD is used instead. Quantity 1.5 with 3
                            // decimals prints as "  1.500".
                            int decimal=crDetail.getInt(22);

                            if(crDetail.getString(5).trim().equals(crDetail.getString(21))){
                                decimal=crDetail.getInt(23);
                            }
                            header_details.append(String.format("%7s", String.format("%." + decimal + "f", crDetail.getDouble(3))));
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                header_details.append(String.format("%6s", MRApplication.decimal.format(crDetail.getDouble(8))));
                            } else {
                                header_details.append(String.format("%6s", crDetail.getString(5)));
                            }
                            double rate = crDetail.getDouble(6);
                            double rateAmt = crDetail.getDouble(17);
                            // With inclusive rates and the single-line layout, the row shows
                            // IncRate. The amount becomes InTotalAmt when an entered discount
                            // exists, otherwise Qty × IncRate. For example, 3 × 106.00 = 318.00.
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint()) {
                                if (!dbUtils.isPrintBothRate()) {
                                    rate = crDetail.getDouble(18);
                                    if (crDetail.getDouble(14) > 0) {
                                        rateAmt = crDetail.getDouble(19);
                                    } else {
                                        rateAmt = (crDetail.getDouble(3) * rate);
                                    }
                                }
                            }
                            header_details.append(String.format("%13s", (String.format("%." + currencyNOD + "f", rate))));
                            header_details.append((String.format("%6s", (MRApplication.decimal.format(crDetail.getDouble(10)))) + "\n"));
                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                double tuntQty,iuntQty;
                                // The converted quantity follows the rate's unit: ConvQty when
                                // RateUnit equals FirstUnit, otherwise AConvQty.
                                tuntQty = crDetail.getString(35).equals(crDetail.getString(20))?crDetail.getDouble(31):crDetail.getDouble(33);
                                // Per-unit inclusive price is InTotalAmt divided by that quantity,
                                // for example 212.00 / 2 = 106.00. A zero or negative quantity
                                // yields 0 and the division is never done.
                                iuntQty = tuntQty>0?dbUtils.roundValue((crDetail.getDouble(19)/tuntQty),currencyNOD):0;
                                header_details.append(String.format("%16s", String.format("%." + currencyNOD + "f", iuntQty)));
                                header_details.append(String.format("%16s", (String.format("%." + currencyNOD + "f", rateAmt))) + "\n");
                                header_details.append(String.format("%32s", (String.format("%." + currencyNOD + "f", crDetail.getDouble(19)))) + "\n");
                            } else {
                                header_details.append(String.format("%32s", String.format("%." + currencyNOD + "f", rateAmt)) + "\n");
                            }
                        }
                    }


                    if (has_free_items) {
                        header_details.append("*Free Items\n");
                        // Free-item rows print only the free quantity. Tax, rate and disc are
                        // padded with blanks of the same widths (6, 13, 6) so the quantity sits
                        // under the Qty heading.
                        for (int j = 0; j < crDetail.getCount(); j++) {
                            crDetail.moveToPosition(j);
                            if (crDetail.getDouble(4) > 0) {
                                header_details.append((String.format("%-" + cols + "s", crDetail.getString(1))) + "\n");
                                int decimal=crDetail.getInt(22);

                                if(crDetail.getString(5).trim().equals(crDetail.getString(21))){
                                    decimal=crDetail.getInt(23);
                                }
                                header_details.append(String.format("%7s", String.format("%." + decimal + "f", crDetail.getDouble(4))));
                                header_details.append((String.format("%6s", "")));
                                header_details.append(String.format("%13s", ""));
                                header_details.append((String.format("%6s", "") + "\n"));

                            }

                        }
                    }

                    header_details.append(seperator);

                    printfManager.printf_bold_size(header_details.toString(), 0, false);
                    header_details.delete(0, header_details.length());
                    // The detail cursor is closed only now because the free-items pass walks it a
                    // second time.
                    crDetail.close();

                    // Column 1 is the total including VAT, CESS and excise. Column 0, printed as
                    // Taxable Amt or Sub Total, is the plain total.
                    crSubTotal.moveToPosition(0);
                    if (dbUtils.isIncRateInPrint()) {
                        header_details.append(String.format("%-12s", "Sub Total"));
                        header_details.append((String.format("%20s", String.format("%." + currencyNOD + "f", crSubTotal.getDouble(1)))) + "\n");
                        printfManager.printf_bold_size(header_details.toString(), 12, true);
                        header_details.delete(0, header_details.length());
                        header_details.append(seperator);
                        printfManager.printf_bold_size(header_details.toString(), 0, false);
                        header_details.delete(0, header_details.length());

                    }

                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        header_details.append(String.format("%-12s", "Taxable Amt"));
                    }else{
                        header_details.append(String.format("%-12s", "Sub Total"));
                    }

                    header_details.append(String.format("%2s", ":"));
                    header_details.append((String.format("%18s", String.format("%." + currencyNOD + "f", crSubTotal.getDouble(0)))) + "\n");

                    crSubTotal.close();

                    for (int k = 0; k < crLedger.getCount(); k++) {
                        crLedger.moveToPosition(k);
                        header_details.append(String.format("%-12s", crLedger.getString(0).trim()));
                        header_details.append(String.format("%2s", ":"));
                        header_details.append((String.format("%18s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2)))) + "\n");
                    }
                    crLedger.close();
                    printfManager.printf_bold_size(header_details.toString(), 0, false);
                    header_details.delete(0, header_details.length());
                    header_details.append(String.format("%-12s", "Total"));
                    // Total is the stored VoucherAmount, not a sum of the lines printed above, so
                    // ledger adjustments are included.
                    header_details.append((String.format("%20s", String.format("%." + currencyNOD + "f", (crMaster.getDouble(3))))) + "\n");
                    if (dbUtils.isAmtInWordsPrint()) {
                        header_details.append(seperator);
                        header_details.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crMaster.getDouble(3)) + "\n");

                        header_details.append(seperator);
                    }
                    printfManager.printf_bold_size(header_details.toString(), 14, false);
                    header_details.delete(0, header_details.length());
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isTaxSummaryInPrint()) {
                        // Each row's tax is rounded before it is summed, so a group total can
                        // differ from rounding the group's sum. For example, two lines of 10.005
                        // give 10.01 + 10.01 = 20.02, not 20.01. Only rows with IGST>0 are
                        // grouped, so zero-rated items never get a summary line. Result columns: 0
                        // taxable total, 1 CGST, 2 SGST, 3 CGST amount, 4 SGST amount, 5 IGST
                        // amount, 6 IGST rate.
                        Cursor crtaxsummary = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                        if (crtaxsummary != null) {
                            if (crtaxsummary.getCount() > 0) {
                                header_details.append(String.format("" + seperator));
                                header_details.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                header_details.append(String.format("%-12s", "Tax.Par"));
                                header_details.append(String.format("%10s", "Value"));
                                header_details.append(String.format("%10s", "Amount") + "\n");
                                for (int i = 0; i < crtaxsummary.getCount(); i++) {
                                    crtaxsummary.moveToPosition(i);
                                    if(permissions.gstTax == 1) {
                                        // Under GST, dbUtils.isPartyStateValid chooses between a CGST+SGST pair,
                                        // both showing the same taxable value, and a single IGST
                                        // line. Other tax modes label the IGST column as VAT.
                                        if (dbUtils.isPartyStateValid(crMaster.getInt(4), crMaster.getString(5), salesMode)) {
                                            header_details.append(String.format("%-12s", "CGST@" + crtaxsummary.getDouble(1) + "%"));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(0))));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(3))) + "\n");
                                            header_details.append(String.format("%-12s", "SGST@" + crtaxsummary.getDouble(2) + "%"));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(0))));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(4))) + "\n");
                                        } else {
                                            header_details.append(String.format("%-12s", "IGST@" + crtaxsummary.getDouble(6) + "%"));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(0))));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(5))) + "\n");
                                        }
                                    }else{
                                        header_details.append(String.format("%-12s", "VAT@" + crtaxsummary.getDouble(6) + "%"));
                                        header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(0))));
                                        header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(5))) + "\n");

                                    }
                                }
                                printfManager.printf_bold_size(header_details.toString(), 12, false);
                                header_details.delete(0, header_details.length());
                            }
                            crtaxsummary.close();
                        }
                    }
                    // Payment mode is shown only for non-credit sales and only when RMode is set.
                    // "Account" is printed as "Card".
                    if (!salesMode.equals("Credit")) {
                        String payMode = crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if (payMode.length() > 0) {
                            header_details.append(String.format("" + seperator));
                            header_details.append("Payment Mode :" + (payMode.equals("Account")?"Card" : payMode) + "\n");
                            printfManager.printf_bold_size(header_details.toString(), 12, false);
                            header_details.delete(0, header_details.length());
                        }
                    }

                    if (dbUtils.isLpoDetailsInPrint()&& crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length()>0) {
                            header_details.append(String.format("" + seperator));
                            header_details.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            header_details.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                            printfManager.printf_bold_size(header_details.toString(), 12, false);
                            header_details.delete(0, header_details.length());
                    }

                    if (dbUtils.isOutstandingInPrint()) {
                        printfManager.printfWrap(1);
                        header_details.append(String.format("%-10s", "Prev.Bal"));
                        header_details.append(String.format("%2s", ":"));
                        double total_amt = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                        double balanceAmt = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);
                        // A negative balance prints as its absolute value with the CRST text, a
                        // positive one with DBST, and zero with neither. For example, -250.5
                        // prints "250.50" followed by CRST.
                        if (total_amt < 0) {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", total_amt * -1) + " " + getResources().getString(R.string.CRST)) + "\n");
                        } else if (total_amt > 0) {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", total_amt) + " " + getResources().getString(R.string.DBST)) + "\n");
                        } else {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", total_amt)) + "\n");
                        }
                        if (salesMode.equals("Credit")) {
                            header_details.append(String.format("%-10s", "Sales AMT"));
                            header_details.append(String.format("%2s", ":"));
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3)) + " " + getResources().getString(R.string.CRST)) + "\n");

                            // For a credit sale with a linked receipt, the receipt amount is shown
                            // and added to the closing balance. For example, a balance of -400
                            // with 150 received becomes -250.
                            if (recId > 0) {
                                header_details.append(String.format("%-10s", "Rec.AMT"));
                                header_details.append(String.format("%2s", ":"));
                                header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", recAmt) + " " + getResources().getString(R.string.DBST)) + "\n");
                                balanceAmt = balanceAmt + recAmt;
                            }
                        }
                        header_details.append(String.format("%-10s", "Balance"));
                        header_details.append(String.format("%2s", ":"));
                        if (balanceAmt < 0) {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", balanceAmt * -1) + " " + getResources().getString(R.string.CRST)) + "\n");
                        } else if (balanceAmt > 0) {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", balanceAmt) + " " + getResources().getString(R.string.DBST)) + "\n");
                        } else {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", balanceAmt)) + "\n");
                        }
                        printfManager.printf_bold_size(header_details.toString(), 14, false);
                        header_details.delete(0, header_details.length());
                    }
                    if (dbUtils.isNarrationInPrint() && crMaster.getString(16).trim().length() > 0) {
                        printfManager.printf_bold_size("\n", 14, false);
                        printfManager.printf_bold_size("Narration : " + crMaster.getString(16).trim() + "\n", 14, false);
                    }

                    String msg = dbUtils.getVoucherDeclaration("SALES", crMaster.getString(15));
                    if (msg.length() > 0) {
                        printfManager.printf_bold_size("\n", 14, false);
                        // Each piece returned by Utils.splitEqually is printed on its own line.
                        List<String> strings = Utils.splitEqually(msg.trim(), 48);
                        for (int i = 0; i < strings.size(); i++) {
                            printfManager.printf_bold_size(strings.get(i) + "\n", 14, false);

                        }
                    }

                    if (dbUtils.isSalesmanNamePrint()) {
                        printfManager.printfWrap(1);
                        // Two 16-character columns: the left is filled from dbUtils, the right is
                        // left blank for the receiver to write in.
                        header_details.append(String.format("%-16s", "S.MAN:" + dbUtils.getSalesman()));
                        header_details.append(String.format("%-16s", "R.NAME:") + "\n");
                        header_details.append(String.format("%-16s", "Mob:" + dbUtils.getSalesmanMobile()));
                        header_details.append(String.format("%-16s", "Mob:") + "\n");
                        header_details.append(String.format("%-16s", "SIGN:"));
                        header_details.append(String.format("%-16s", "SIGN:") + "\n");
                        printfManager.printf_bold_size(header_details.toString(), 14, false);
                        header_details.delete(0, header_details.length());
                    }

                    // The IRN QR and number print only when permissions.IEI is 1, INDEIDetails is
                    // "Yes" and an IRN exists.
                    if(permissions.IEI==1 &&INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){

                        Bitmap eqrcode = Utils.getQrCode(INDEIQREncryptedData);
                        printfManager.printfWrap(1);

                        try {
                            printfManager.printBitmap(eqrcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        header_details.append("IRN NUMBER\n");
                        header_details.append(INDEIIRNNumber);
                        printfManager.printf_bold_size(header_details.toString().trim()+"\n", 14, false);
                        header_details.delete(0, header_details.length());
                    }

                    // This is else-if, so the shop QR below is printed only when the SAQR code is
                    // not.
                    if(Type.equals("SALES")&& dbUtils.isSaQrEnabled()&&SAQRString.length()>0){
                        Bitmap eqrcode = Utils.getQrCode(SAQRString);
                        printfManager.printfWrap(2);
                        try {
                            printfManager.printBitmap(eqrcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()){
                        Bitmap shopQR = Utils.getQrCode(getString(R.string.arabian_erp_qr,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone(),"","",dbUtils.getCompanyCurrencyCode().toUpperCase()));
                        printfManager.printfWrap(2);
                        try {
                            printfManager.printBitmap(shopQR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printfManager.printfWrap(1);
                        // The time stamp is when printing happens, not the voucher time.
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);

                    }
                }

            crMaster.close();
        }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

/**
 * Builds sales order receipts laid out for 32 text columns and sends them to the printer through
 * printfManager. crCompany, permissions, ID and printfManager must be set before printing.
 */

	/**
	 * Prints a full sales order: company header, customer, item lines, free items, totals,
	 * narration, delivery date and terms. It returns false only on an exception. An unmatched ID
	 * prints nothing and still returns true.
	 */
	private boolean creatSalesOrderData(){
		String vatlabel="TRN ";
		int spacelimit = 0;
		StringBuilder billDetailsBuilder=new StringBuilder();

		try {
			// The master row is matched by ID and company, while the detail and ledger queries
			// match on MID alone.
			Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			// IncRate is the entered rate with IGST and CESS added, unless the company marks rates
			// as already tax-inclusive. The tiny addend nudges values stored just under a half
			// upward before rounding. With enteredRate 100, IGST 5, CESS 1 and two decimals it
			// gives 106.00.
			Cursor cItem = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
					"round(enteredRate+0.00000000000009,"+ currencyNOD + ") ELSE " +
					"round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+ currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?", new String[]{String.valueOf(ID)});
			// taxSeprate picks which ledger table supplies the charge lines printed after the
			// subtotal.
			String ledtable=permissions.taxSeprate==1?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails";
			// Comparing against zero on both sides drops zero and null amounts, so empty ledger
			// rows never print.
			Cursor cLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledtable+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
			Cursor cAmount = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});

			if (cursor!=null)
			{
				if (cursor.getCount()>0)
				{
					billDetailsBuilder.delete(0,billDetailsBuilder.length());
					// crCompany must already hold the company row. If it is null, the exception is
					// caught and the method returns false before anything prints.
					crCompany.moveToPosition(0);
					cursor.moveToPosition(0);
					// The logo prints only when both flags allow it and an image is loaded. A logo
					// print failure is swallowed so the text receipt still prints.
					if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0){
						try {
							printfManager.printBitmap(logoimg);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					// Company header lines are centred on a 32-column line
					spacelimit = PrintfManager.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
					printfManager.printTabSpace(spacelimit);
					printfManager.printf_bold_size(crCompany.getString(3)+"\n",12,true);

					if(crCompany.getString(4).trim().length()>0) {
						spacelimit = PrintfManager.getTextCenterLeft(32, crCompany.getString(4))-(crCompany.getString(4).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
					}
					if(crCompany.getString(5).trim().length()>0) {
						spacelimit = PrintfManager.getTextCenterLeft(32, crCompany.getString(5))-(crCompany.getString(5).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
					}
					if(crCompany.getString(6).trim().length()>0) {
						spacelimit = PrintfManager.getTextCenterLeft(32, crCompany.getString(6))-(crCompany.getString(6).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
					}
					if(crCompany.getString(7).trim().length()>0) {
						spacelimit = PrintfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7))-(("PIN " + crCompany.getString(7)).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
					}

					// Columns 16 and 18 are joined with a comma on one centred line, and blank
					// parts are skipped. Columns 8 and 9 below follow the same rule.
					String ccs="";
					if(crCompany.getString(16).trim().length()>0){
						ccs = crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(ccs.trim().length()>0){
							ccs = ccs + "," + crCompany.getString(18).trim();
						}else{
							ccs = crCompany.getString(18).trim();
						}
					}
					if(ccs.trim().length()>0) {
						spacelimit = PrintfManager.getTextCenterLeft(32, ccs)-(ccs.length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(ccs + "\n", 12, true);
					}
					ccs="";
					if(crCompany.getString(8).trim().length()>0){
						ccs = crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(ccs.trim().length()>0){
							ccs = ccs + "," + crCompany.getString(9).trim();
						}else{
							ccs = crCompany.getString(9).trim();
						}
					}
					if(ccs.trim().length()>0) {
						spacelimit = PrintfManager.getTextCenterLeft(32, ccs)-(ccs.length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(ccs + "\n", 12, true);
					}

					if(crCompany.getString(10).trim().length()>0) {
						spacelimit = PrintfManager.getTextCenterLeft(32, crCompany.getString(10))-(crCompany.getString(10).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
					}
					if(crCompany.getString(12).trim().length()>0) {
						// vatlabel changes only when the company has a tax number. Otherwise it
						// stays "TRN ", which the customer tax line below also uses when gstTax is
						// not 1.
						vatlabel =permissions.gstTax==1? "GSTIN ":"TRN ";
						spacelimit = PrintfManager.getTextCenterLeft(32, vatlabel + crCompany.getString(12))-((vatlabel + crCompany.getString(12)).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(vatlabel + crCompany.getString(12) + "\n", 12, true);
					}
					if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
						spacelimit = PrintfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39))-(("EXCISE NO:" + crCompany.getString(39)).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
					}
					billDetailsBuilder.append("\n");
					// Subtracting 5 is half the length of "SALES ORDER" (11/2), the same centring
					// rule as the header lines.
					spacelimit = PrintfManager.getTextCenterLeft(32,"SALES ORDER")-5;
					printfManager.printTabSpace(spacelimit);
					printfManager.printf_bold_size("SALES ORDER" + "\n", 12, true);

					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append("NO." + cursor.getString(0) + "\n");
					billDetailsBuilder.append(String.format("%-16s", "DATE " + cursor.getString(1)) + "\n");
					billDetailsBuilder.append(String.format("%-16s", "TIME " + cursor.getString(2)) + "\n");

					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append(String.format("%-10s", "Customer : "));
					billDetailsBuilder.append(cursor.getString(5) + "\n");

					if (cursor.getString(6).trim().length() > 0) {
						billDetailsBuilder.append(String.format("%-10s", ""));
						billDetailsBuilder.append(cursor.getString(6) + "\n");
					}
					if (cursor.getString(7).trim().length() > 0) {
						billDetailsBuilder.append(String.format("%-10s", ""));
						billDetailsBuilder.append(cursor.getString(7) + "\n");
					}
					if (cursor.getString(8).trim().length() > 0) {
						billDetailsBuilder.append(String.format("%-10s", ""));
						billDetailsBuilder.append(cursor.getString(8) + "\n");
					}
					if (cursor.getString(11).trim().length() > 0) {
						billDetailsBuilder.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : vatlabel));
						billDetailsBuilder.append(cursor.getString(11) + "\n");
					}
					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, cursor, ID, 10, seperator));

					// gstTax 1000, or isUnregisteredCompany, drops HSN and tax. The second column then shows Unit,
					// and no inclusive-rate lines are printed.
					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
					{
						billDetailsBuilder.append(String.format("%-32s","ItemName")+"\n");
					}else{
						billDetailsBuilder.append(String.format("%-32s","ItemName-HSN")+"\n");
					}
					if(dbUtils.isXFieldInPrint())
					{
						billDetailsBuilder.append(String.format("%7s",dbUtils.getXField1Label()));
						billDetailsBuilder.append(String.format("%7s",dbUtils.getXField2Label())+"\n");

					}
					// Column widths 7+6+13+6 add up to the 32-column line. The Inc.Rate/Amount
					// pair (16+16) fills one line as well.
					billDetailsBuilder.append(String.format("%7s","Qty"));
					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
						billDetailsBuilder.append(String.format("%6s","Unit"));
					else
						billDetailsBuilder.append(String.format("%6s","Tax"));
					billDetailsBuilder.append(String.format("%13s","Rate"));
					billDetailsBuilder.append(String.format("%6s","Disc")+"\n");
					if(dbUtils.isPrintBothRate() && permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())
					{
						billDetailsBuilder.append(String.format("%16s","Inc.Rate"));
						billDetailsBuilder.append(String.format("%16s","Amount")+"\n");
						billDetailsBuilder.append(String.format("%32s","Inc.Amount")+"\n");
					}else
						billDetailsBuilder.append(String.format("%32s","Amount")+"\n");

					billDetailsBuilder.append(seperator);
					boolean hasfree=false;
					// This pass prints only rows with a paid quantity and notes whether any row
					// has a free quantity. A row with only a free quantity appears only under Free
					// Items.
					for(int i=0;i<cItem.getCount();i++)
					{
						double avgprice=0.0;
						cItem.moveToPosition(i);
						if(cItem.getDouble(4)>0)
							hasfree=true;
						if(cItem.getDouble(3)>0)
						{
							if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
								billDetailsBuilder.append(String.format("%-32s",cItem.getString(1))+"\n");
							else
								billDetailsBuilder.append(String.format("%-32s",cItem.getString(1)+"-"+cItem.getString(2))+"\n");
							// The extra line prints only for items with an XField value, and zero
							// counts print as blanks.
							if(dbUtils.isXFieldInPrint() && cItem.getString(26).trim().length()>0)
							{
								billDetailsBuilder.append(cItem.getDouble(27)>0?String.format("%7s",cItem.getDouble(27)):"");
								billDetailsBuilder.append((cItem.getDouble(28)>0?String.format("%7s",cItem.getDouble(28)):"")+"\n");
							}
							// Quantity decimals follow the main or alternate unit of the item
							int NOD=cItem.getInt(22);
							// Column 21 falls back to the item's base unit, so a row whose unit
							// matches it uses ALTUNOD. With MUNOD 3, a quantity of 2.5 prints as
							// 2.500.
							if(cItem.getString(5).trim().equals(cItem.getString(21)))
								NOD=cItem.getInt(23);
							billDetailsBuilder.append(String.format("%7s",String.format("%."+NOD+"f",cItem.getDouble(3))));
							if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
								billDetailsBuilder.append(String.format("%6s",cItem.getString(5)));
							else
								billDetailsBuilder.append(String.format("%6s",MRApplication.decimal.format(cItem.getDouble(8))));
							billDetailsBuilder.append(String.format("%13s",String.format("%."+currencyNOD+"f",cItem.getDouble(6))));
							billDetailsBuilder.append(String.format("%6s",MRApplication.decimal.format(cItem.getDouble(10)))+"\n");
							if(dbUtils.isPrintBothRate() && permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())
							{
								double price=0;
								// The divisor is the converted quantity in the unit the rate is
								// quoted in: ConvQty when RateUnit is the first unit, otherwise
								// AConvQty. With InTotalAmt 212 and ConvQty 2 the Inc.Rate is
								// 106.00. A zero quantity leaves Inc.Rate at 0 instead of
								// dividing.
								if(cItem.getString(35).equals(cItem.getString(20)))
									price=cItem.getDouble(31);
								else
									price=cItem.getDouble(33);
								if(price>0)
									avgprice=dbUtils.roundValue(cItem.getDouble(19)/price,currencyNOD);
								billDetailsBuilder.append(String.format("%16s",String.format("%."+currencyNOD+"f",avgprice)));
								billDetailsBuilder.append(String.format("%16s",String.format("%."+currencyNOD+"f",cItem.getDouble(17)))+"\n");
								billDetailsBuilder.append(String.format("%32s",String.format("%."+currencyNOD+"f",cItem.getDouble(19)))+"\n");
							}else
								billDetailsBuilder.append(String.format("%32s",String.format("%."+currencyNOD+"f",cItem.getDouble(17)))+"\n");
						}
					}
					if(hasfree)
					{
						billDetailsBuilder.append("*Free Items\n");
						for(int i=0;i<cItem.getCount();i++)
						{
							cItem.moveToPosition(i);
							if(cItem.getDouble(4)>0)
							{
								billDetailsBuilder.append(String.format("%-32s",cItem.getString(1))+"\n");
								int NOD=cItem.getInt(22);
								if(cItem.getString(5).trim().equals(cItem.getString(21)))
									NOD=cItem.getInt(23);
								billDetailsBuilder.append(String.format("%7s",String.format("%."+NOD+"f",cItem.getDouble(4))));
								billDetailsBuilder.append(String.format("%6s",""));
								billDetailsBuilder.append(String.format("%13s",""));
								// The blank fields (7+6+13+5) keep the free quantity under the Qty
								// column of the paid items.
								billDetailsBuilder.append(String.format("%5s","")+"\n");
							}
						}
					}

					billDetailsBuilder.append(seperator);
					cItem.close();
					cAmount.moveToPosition(0);
					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
					{
						billDetailsBuilder.append(String.format("%-12s","Sub Total"));
						billDetailsBuilder.append(String.format("%2s",":"));
						billDetailsBuilder.append(String.format("%18s",String.format("%."+currencyNOD+"f",cAmount.getDouble(0)))+"\n");
					}else
					{
						billDetailsBuilder.append(String.format("%-12s","Taxable Amt"));
						billDetailsBuilder.append(String.format("%2s",":"));
						billDetailsBuilder.append(String.format("%18s",String.format("%."+currencyNOD+"f",cAmount.getDouble(0)))+"\n");
					}

					cAmount.close();
					for(int i=0;i< cLedger.getCount();i++)
					{
						cLedger.moveToPosition(i);
						billDetailsBuilder.append(String.format("%-12s",cLedger.getString(0).trim()));
						billDetailsBuilder.append(String.format("%2s",":"));
						billDetailsBuilder.append(String.format("%18s",String.format("%."+currencyNOD+"f",cLedger.getDouble(2)))+"\n");
					}
					cLedger.close();
					billDetailsBuilder.append(String.format("%-12s","Total"));
					// The total comes from the stored voucher amount, not from the item and ledger
					// lines above. Its widths 12+20 fill 32 columns.
					billDetailsBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", cursor.getDouble(3)))+"\n");
					// Header lines were sent one by one as they were built. The body goes out in a
					// single call, so it always follows the header.
					printfManager.printf_bold_size(billDetailsBuilder.toString(),0,false);
					billDetailsBuilder.delete(0,billDetailsBuilder.length());
					if(dbUtils.isNarrationInPrint() && cursor.getString(14).trim().length()>0) {
						printfManager.printf_bold_size("\n",14,false);
						printfManager.printf_bold_size("Narration : " + cursor.getString(14).trim() + "\n",14,false);
					}
					if(cursor.getString(15).trim().length()>0) {
						printfManager.printf_bold_size("\n",14,false);
						printfManager.printf_bold_size("Est Delivery Date : " + cursor.getString(15).trim() + "\n",14,false);
					}
					String sterms = dbUtils.getVoucherDeclaration("ORDER",cursor.getString(13));
					if(sterms.length()>0) {
						printfManager.printf_bold_size("\n",14,false);
						// Terms are cut into 48-character pieces, each printed on its own line.
						List listTerms = Utils.splitEqually(sterms.trim(), 48);
						for (int i = 0; i < listTerms.size(); i++) {
							printfManager.printf_bold_size((String) listTerms.get(i)+"\n",14,false);
						}
					}
					if(dbUtils.isPrintDateInBtPrinter()){
						printfManager.printfWrap(1);
						printfManager.printf_bold_size("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n",12,false);
					}
				}
				cursor.close();
			}
		}catch (Exception e)
		{
			// Any failure in building or printing ends here. The message is shown and false is
			// returned, so part of the receipt may already be printed.
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Prints a short form of the sales order with no company header, tax or amounts: number, date,
	 * time, customer and one line per item. It returns false on an exception.
	 */
	private boolean creatSalesOrderDetailsData(){

		StringBuilder billDetailsBuilder=new StringBuilder();

		try {
			Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			Cursor cItem = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?", new String[]{String.valueOf(ID)});

			if (cursor!=null)
			{
				if (cursor.getCount()>0)
				{
					billDetailsBuilder.delete(0,billDetailsBuilder.length());
					cursor.moveToPosition(0);
					
					billDetailsBuilder.append("\n");
					int spacelimit = PrintfManager.getTextCenterLeft(32,"SALES ORDER")-5;
					printfManager.printTabSpace(spacelimit);
					printfManager.printf_bold_size("SALES ORDER" + "\n", 12, true);

					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append("NO." + cursor.getString(0) + "\n");
					billDetailsBuilder.append(String.format("%-16s", "DATE " + cursor.getString(1)) + "\n");
					billDetailsBuilder.append(String.format("%-16s", "TIME " + cursor.getString(2)) + "\n");

					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append(String.format("%-10s", "Customer : "));
					billDetailsBuilder.append(cursor.getString(5) + "\n");
					billDetailsBuilder.append(seperator);

					billDetailsBuilder.append(String.format("%-25s", "ItemName"));
					billDetailsBuilder.append(String.format("%7s", "Qty")+"\n");

					billDetailsBuilder.append(seperator);
					for(int i=0;i<cItem.getCount();i++)
					{
						cItem.moveToPosition(i);
						billDetailsBuilder.append(String.format("%-25s",cItem.getString(1)));
						// Paid and free quantities are added so each item shows its total count.
						// Name and quantity widths 25+7 fill 32 columns.
						billDetailsBuilder.append(String.format("%7s",MRApplication.decimal.format(cItem.getDouble(3)+cItem.getDouble(4)))+"\n");
					}

					billDetailsBuilder.append(seperator);
					cItem.close();

					printfManager.printf_bold_size(billDetailsBuilder.toString(),0,false);
					billDetailsBuilder.delete(0,billDetailsBuilder.length());
				}
				cursor.close();
			}
		}catch (Exception e)
		{
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Prints a sales report for the date range and filters passed in the intent. The company
	 * header goes straight to the printer, and the body is built in qrydata and sent in one call.
	 * Returns false only when an exception was caught, and true even when no rows matched and
	 * nothing was printed.
	 */
	private boolean creatSalesReportData(){
		boolean tReturn=true;
		 StringBuilder qrydata = new StringBuilder();
		 try{
				 
			 Cursor cursor=null,crsum=null;
			 String qry="",qrymode=" ",filterStr="";
			    String FILTER=getIntent().getStringExtra("FILTER");
			    int XREQUEST=getIntent().getIntExtra("XREQUEST", 0);
			    int LID=getIntent().getIntExtra("LID",0);
				String LNAME=getIntent().getStringExtra("LNAME");
				String FDATE=getIntent().getStringExtra("FROMDATE");	  
				String TDATE=getIntent().getStringExtra("TODATE");
				String ldgqry="";
				if(XREQUEST==1){
					if(LID>0){
					      ldgqry=" AND PartyID="+LID+" ";
					}else{
					      // Quotes are doubled so the name fits inside the SQL literal;
					      // String.valueOf makes a null name the text "null".
					      ldgqry=" AND Party='"+String.valueOf(LNAME).replace("'","''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";			     
					}
				}else{
					ldgqry=" AND (VoucherNo like '%"+filterStr+"%' OR Party like '%"+filterStr+"%') ";
				}
				String godownQry=" ";
			 	if(permissions.GSW==1){
			 	 	 // Quotes are doubled for the SQL literal, and COLLATE NOCASE matches the
			 	 	 // godown name regardless of case.
			 	 	 godownQry=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'","''")+"' COLLATE NOCASE";
			 	}
			 	// qrymode limits every query to the chosen sales mode; any other filter keeps all modes
			 	switch (FILTER) {
				case "CASH":
					qrymode=" AND SalesMode='Cash' ";
					qry = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,"
							+ "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE "
							+ " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ldgqry
							+ qrymode
							+godownQry
							+ " ORDER BY _id desc";
					break;
				case "CREDIT":
					qrymode=" AND SalesMode='Credit' ";
					qry = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,"
							+ "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE "
							+ " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ldgqry
							+ qrymode
							+godownQry
							+ " ORDER BY _id desc";
					break;
				default:
					qry = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,"
							+ "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE "
							+ " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ldgqry
							+ qrymode
							+godownQry
							+ " ORDER BY _id desc";
					break;
				}
			 // The four placeholders bind in order: from date, to date, company, user. The filter
			 // fragments are concatenated text and add no placeholders.
			 cursor=db.rawQuery(qry, new String[]{FDATE,TDATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			 String qrysum="";
			 // SUM(1) gives the row count. The filters match the list query, and this is read only
			 // after that query returned rows, so the count is at least 1.
			 qrysum = "SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE "
						+ " date(VoucherDate)>=? and date(VoucherDate)<=? AND CompanyID=? AND UserId=? "+ldgqry 
						+ qrymode
						+godownQry
						+ " ORDER BY _id desc";
			 crsum=db.rawQuery(qrysum, new String[] {FDATE,TDATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			 
			 db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit "
								+ "FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE "
								+ " date(VoucherDate)>=? and date(VoucherDate)<=? AND CompanyID=? AND UserId=? "
								+ ldgqry 
								+ qrymode
								+godownQry
								+ " ORDER BY _id desc)"
								+ " GROUP BY Unit", new String[] {FDATE,
						TDATE, dbUtils.getCompanyId(),dbUtils.getAppUser()}).close();
			 // One row per SalesMode, printed as breakdown lines under the Total line.
			 Cursor crunit=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE "
				 		+ " date(VoucherDate)>=? and date(VoucherDate)<=? AND CompanyID=? AND UserId=? "+ldgqry
						+ qrymode
						+godownQry
						+ " GROUP BY SalesMode ORDER BY SalesMode", new String[] {FDATE,TDATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			if(cursor != null) 
			{
				// With no matching rows nothing is printed at all, not even the header.
				if (cursor.getCount() > 0 ) {
				    qrydata.delete(0, qrydata.length());
					// crCompany must already hold a row, and its columns are read by fixed index
					// (3 to 39).
					crCompany.moveToPosition(0);
					// A failed logo print is only logged, so the text part of the report still
					// prints.
					if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0){
					 try {
						printfManager.printBitmap(logoimg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The indent is the value for a 32-column line minus half the text length.
					int left =printfManager.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
					printfManager.printTabSpace(left);
					printfManager.printf_bold_size(crCompany.getString(3)+"\n",12,true);
					 
					 if(crCompany.getString(4).trim().length()>0){
						 int lefta1 =printfManager.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
						 printfManager.printTabSpace(lefta1);
						 printfManager.printf_bold_size(crCompany.getString(4)+"\n",12,true);
					 }
					 if(crCompany.getString(5).trim().length()>0){
						 int lefta2 =printfManager.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size(crCompany.getString(5)+"\n",12,true);
					 }
					 if(crCompany.getString(6).trim().length()>0){
						 int lefta2 =printfManager.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size(crCompany.getString(6)+"\n",12,true);
					 }
					 if(crCompany.getString(7).trim().length()>0){
						 int lefta2 =printfManager.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-("PIN "+crCompany.getString(7)).length()/2;
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size("PIN "+crCompany.getString(7)+"\n",12,true);
					 }
					 String textAddres="";
					 if(crCompany.getString(16).trim().length()>0){
						 textAddres=crCompany.getString(16).trim();
					 }
					 // Joins the two parts with a comma, with no leading comma when the first is
					 // empty.
					 if(crCompany.getString(18).trim().length()>0){
						 if(textAddres.trim().length()>0){
							  textAddres+=","+crCompany.getString(18).trim();
						 }else{
							  textAddres=crCompany.getString(18).trim();
						 }
					 }
					 if(textAddres.trim().length()>0){
						 int lefta2 =printfManager.getTextCenterLeft(32,textAddres)-(textAddres.length()/2);
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size(textAddres+"\n",12,true);
					 }
					    textAddres="";
					    if(crCompany.getString(8).trim().length()>0){
							 textAddres=crCompany.getString(8).trim();
						 }
						 if(crCompany.getString(9).trim().length()>0){
							 if(textAddres.trim().length()>0){
								  textAddres+=","+crCompany.getString(9).trim();
							 }else{
								  textAddres=crCompany.getString(9).trim();
							 }
						 }
						 if(textAddres.trim().length()>0){
							 int lefta2 =printfManager.getTextCenterLeft(32,textAddres)-(textAddres.length()/2);
							 printfManager.printTabSpace(lefta2);
							 printfManager.printf_bold_size(textAddres+"\n",12,true);
						 }
				   if(crCompany.getString(10).trim().length()>0){
					   	 int lefta2 =printfManager.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size(crCompany.getString(10)+"\n",12,true);
					}
				   if(crCompany.getString(12).trim().length()>0){
					   // The label is GSTIN when gstTax is 1 and TRN otherwise. The same string is
					   // used for the indent and the printed text.
					   int lefta2 =printfManager.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12))-((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)).length()/2;
					   printfManager.printTabSpace(lefta2);
					   printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)+"\n",12,true);
				   }
				   if(permissions.EXCS==1){
					   if(crCompany.getString(39).trim().length()>0){
						   int lefta2 =printfManager.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-("EXCISE NO:"+crCompany.getString(39)).length()/2;
						   printfManager.printTabSpace(lefta2);
						   printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n",12,true);
					   }
				  }
				   qrydata.append("\n");
					int lefta21 =printfManager.getTextCenterLeft(32,"SALES REPORT");
					printfManager.printTabSpace(lefta21-6);
					printfManager.printf_bold_size("SALES REPORT"+"\n",12,true);
					   qrydata.append(seperator);
						qrydata.append("Godown : "+dbUtils.getGodown()+"\n");
						qrydata.append("MODE : "+FILTER+"\n");
						qrydata.append(String.format("%-32s", "DATE : "+FDATE+" to "+TDATE)+"\n");
						if(LNAME.trim().length()>0){
							qrydata.append(String.format("%-32s", "LNAME : "+LNAME)+"\n");
						}
						// The summary columns are 10+8+14 = 32 characters, one full line.
						qrydata.append(String.format("%-10s",""));
						qrydata.append(String.format("%8s","Count"));
						qrydata.append(String.format("%14s","Amount")+"\n");
						crsum.moveToPosition(0);
						qrydata.append(String.format("%-10s","Total"));
						qrydata.append(String.format("%8s",crsum.getString(1)));
						// With currencyNOD 2 the pattern is "%.2f", so 1234.5 prints as "1234.50".
						qrydata.append(String.format("%14s",String.format("%."+currencyNOD+"f",crsum.getDouble(0)))+"\n");
						crsum.moveToPosition(1);
						if(crunit!=null){
							for(int n=0;n<crunit.getCount();n++){
								crunit.moveToPosition(n);
								qrydata.append(String.format("%-10s",crunit.getString(0)));
								qrydata.append(String.format("%8s",crunit.getString(2)));
								qrydata.append(String.format("%14s",String.format("%."+currencyNOD+"f",crunit.getDouble(1)))+"\n");
							}
							crunit.close();
						}
						qrydata.append(seperator);
						// With XREQUEST 1 the party is fixed by the filter, so only the mode is
						// listed and it takes the full 32 columns. Otherwise Party gets 26 and
						// Mode 6.
						if(XREQUEST==1){
								qrydata.append(String.format("%-32s", "Mode")+"\n");
						}else{
								qrydata.append(String.format("%-26s", "Party"));
								qrydata.append(String.format("%6s", "Mode")+"\n");
						}
						// Each entry takes three lines: name/mode, then date (12) plus voucher
						// number (20), then the amount right-aligned in 32.
						qrydata.append(String.format("%-12s", "DATE"));
						qrydata.append(String.format("%-20s", "VchNo")+"\n");
						qrydata.append(String.format("%32s", "Amount")+"\n");
					  qrydata.append(seperator);
						for(int n=0;n<cursor.getCount();n++){
							cursor.moveToPosition(n);
							if(XREQUEST==1){
								qrydata.append(String.format("%-32s", cursor.getString(7).trim())+"\n");
							}else {
								qrydata.append(String.format("%-26s", cursor.getString(4).trim()));
								qrydata.append(String.format("%6s", cursor.getString(7).trim())+"\n");
							}
							qrydata.append(String.format("%-12s", cursor.getString(2).trim()));
							qrydata.append(String.format("%-20s", cursor.getString(3).trim())+"\n");
							qrydata.append(String.format("%32s", String.format("%."+currencyNOD+"f",cursor.getDouble(5)))+"\n");
						}
					    qrydata.append(seperator);
					    // Size 0 and non-bold for the whole body, unlike the bold size-12 header
					    // lines.
					    printfManager.printf_bold_size(qrydata.toString(), 0,false);
						qrydata.delete(0, qrydata.length());
				}
				cursor.close();
			}
			crsum.close();
	 }catch(Exception e){
		 // Any failure, including a missing LNAME extra, is shown as text here instead of
		 // printing.
		 tvMessage.setText(e.toString());
		 tReturn=false;
	 }
	 return tReturn;
	}

	/**
	 * Prints a sales return receipt for 32-column paper. Header lines go straight to the printer
	 * and the body is built in bil. Returns false and shows the exception in tvMessage on any
	 * failure, even if part of the receipt has already printed.
	 */
	private boolean creatSalesReturnData() {
		StringBuilder bil = new StringBuilder();
		try {
			String[] args = new String[2];
			args[0] = String.valueOf(ID);
			args[1] = dbUtils.getCompanyId();
			// Columns are read by position below (0 VoucherNo, 3 VoucherAmount, 4 PartyID, 5
			// Party, 6-8 Address, 11 GSTIN, 13 Narration), so the select order must not change.
			// The ifnull defaults let the INDEI and address values be trimmed without a null
			// check.
			Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", args);

			// Read by index: 1 ItemName, 3 Qty+DQty, 4 RPQty, 5 Unit, 6 Rate, 17 total. Keep the
			// order when adding columns.
			String tquery = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?";
			Cursor crItems = db.rawQuery(tquery, new String[]{String.valueOf(ID)});
			Cursor crTax = db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});
			String gquery = "SalesReturnLedgerDetails";
			if (permissions.taxSeprate == 1) {
				gquery = "SalesReturnLedgerDetails2";
			}
			// Rows whose Amount is zero or NULL fail both comparisons, so they never print.
			Cursor crLegder = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + gquery + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
			// Index 0 is the pre-tax sum printed as Taxable Amt or Sub Total. Total below uses
			// VoucherAmount instead.
			Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});

			if (crMaster != null) {
				if (crMaster.getCount() > 0) {

					bil.delete(0, bil.length());
					// crCompany must already be open with at least one row. Indexes 3-18 and 39
					// are read from it.
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);

					RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
					RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
					RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

					// A failed logo print is only logged, and the receipt continues.
					if(dbUtils.isLogoInPrint()) {
						if(logoimg!=null && dbUtils.getLogoUrl().length()>0){
							try {
								printfManager.printBitmap(logoimg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					String prtData ="";

					// The company name always prints. The later company fields print only when not
					// blank.
					prtData = crCompany.getString(3);
					// Centring on a 32-column line: half the text length is subtracted from
					// getTextCenterLeft's result.
					int spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
					printfManager.printTabSpace(spaceAdd);
					printfManager.printf_bold_size(prtData + "\n", 12, true);


					prtData = crCompany.getString(4);
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}
					
					prtData = crCompany.getString(5);
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}

					prtData = crCompany.getString(6);
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData+ "\n", 12, true);
					}

					if(crCompany.getString(7).trim().length()>0) {
						prtData = "PIN " + crCompany.getString(7);
						spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}
					prtData = "";
					// Fields 16 and 18 share one line, joined by a comma only when both are
					// present: "A" and "B" give "A,B".
					if (crCompany.getString(16).trim().length() > 0) {
						prtData = crCompany.getString(16).trim();
					}
					if (crCompany.getString(18).trim().length() > 0) {
						if (prtData.trim().length() > 0) {
							prtData += "," + crCompany.getString(18).trim();
						} else {
							prtData = crCompany.getString(18).trim();
						}
					}
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size( prtData + "\n", 12, true);
					}
					prtData = "";
					if (crCompany.getString(8).trim().length() > 0) {
						prtData = crCompany.getString(8).trim();
					}
					if (crCompany.getString(9).trim().length() > 0) {
						if (prtData.trim().length() > 0) {
							prtData += "," + crCompany.getString(9).trim();
						} else {
							prtData = crCompany.getString(9).trim();
						}
					}
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}
					

					prtData = crCompany.getString(10);
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}

					if(crCompany.getString(12).trim().length()>0) {
						// The tax number label is GSTIN when gstTax is 1, otherwise TRN.
						prtData = (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12);
						spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData+"\n", 12, true);
					}

					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0) {
							prtData = "EXCISE NO:" + crCompany.getString(39);
							if(prtData.trim().length()>0) {
								spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
								printfManager.printTabSpace(spaceAdd);
								printfManager.printf_bold_size(prtData+"\n", 12, true);
							}
						}
					}

					bil.append("\n");
					prtData ="SALES RETURN";
					// A fixed 6 is the same as half of "SALES RETURN" (12 / 2), matching the other
					// centred lines.
					spaceAdd = (PrintfManager.getTextCenterLeft(32, prtData)-6);
					printfManager.printTabSpace(spaceAdd);
					printfManager.printf_bold_size(prtData+ "\n", 12, true);
					bil.append(seperator);
					bil.append("NO."+crMaster.getString(0)+"\n");
					bil.append(String.format("%-16s","DATE "+crMaster.getString(1))+"\n");
					bil.append(String.format("%-16s","TIME "+crMaster.getString(2))+"\n");
					if(dbUtils.isCashSaleReturn())
						bil.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");

					bil.append(seperator);
					bil.append(String.format("%-10s","Customer : "));
					bil.append(crMaster.getString(5)+"\n");
					if (crMaster.getString(6).trim().length() > 0) {
						bil.append(String.format("%-10s",""));
						bil.append(crMaster.getString(6)+"\n");
					}
					if (crMaster.getString(7).trim().length() > 0) {
						bil.append(String.format("%-10s",""));
						bil.append(crMaster.getString(7)+"\n");
					}
					if (crMaster.getString(8).trim().length() > 0) {
						bil.append(String.format("%-10s",""));
						bil.append(crMaster.getString(8)+"\n");
					}
					if (crMaster.getString(11).trim().length() > 0) {
						bil.append(String.format("%-10s",(permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
						bil.append(crMaster.getString(11)+"\n");
					}

					bil.append(seperator);
					// Every body row adds up to 32 columns: 7+7+6+12, 12+2+18, 10+2+20 and 12+20.
					bil.append(String.format("%-32s", "ItemName")+"\n");
					// Both branches fill 14 columns, so Unit and Rate line up either way. The item
					// rows below must use the same branch.
					if(dbUtils.isRpQty()) {
						bil.append(String.format("%7s", "RTQty"));
						bil.append(String.format("%7s", "RP.Qty"));
					}else {
						bil.append(String.format("%7s", ""));
						bil.append(String.format("%7s", "RTQty"));
					}

					bil.append(String.format("%6s", "Unit"));
					bil.append(String.format("%12s","Rate")+"\n");
					bil.append(String.format("%32s","Amount")+"\n");

					bil.append(seperator);

					for (int i = 0; i < crItems.getCount(); i++) {
						crItems.moveToPosition(i);
						bil.append(String.format("%-32s",crItems.getString(1))+"\n");
						if(dbUtils.isRpQty()){
							bil.append(String.format("%7s",MRApplication.decimal.format(crItems.getDouble(3))));
							bil.append(String.format("%7s",MRApplication.decimal.format(crItems.getDouble(4))));
						}else {
							bil.append(String.format("%7s",""));
							bil.append(String.format("%7s",MRApplication.decimal.format(crItems.getDouble(3))));
						}

						bil.append(String.format("%6s",crItems.getString(5)));
						// currencyNOD sets the decimals. With 2, 12.5 prints as "12.50".
						bil.append(String.format("%12s",String.format("%." + currencyNOD + "f", crItems.getDouble(6)))+"\n");
						bil.append(String.format("%32s",String.format("%." + currencyNOD + "f", crItems.getDouble(17)))+"\n");
					}
					bil.append(seperator);
					crItems.close();
					crTotal.moveToPosition(0);
					if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
						bil.append(String.format("%-12s", "Taxable Amt"));
					}else {
						bil.append(String.format("%-12s", "Sub Total"));
					}
					bil.append(String.format("%2s", ":"));
					bil.append(String.format("%18s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0)))+"\n");
					crTotal.close();
					
					for (int i = 0; i < crLegder.getCount(); i++) {
						crLegder.moveToPosition(i);
						// %-12s pads but does not cut, so a ledger name over 12 characters pushes
						// its amount past column 32.
						bil.append(String.format("%-12s",crLegder.getString(0).trim()));
						bil.append(String.format("%2s",":"));
						bil.append(String.format("%18s",String.format("%." + currencyNOD + "f", crLegder.getDouble(2)))+"\n");
					}
					crLegder.close();
					bil.append(String.format("%-12s","Total"));
					bil.append(String.format("%20s",String.format("%." + currencyNOD + "f", crMaster.getDouble(3)))+"\n");

					printfManager.printf_bold_size(bil.toString(), 0, false);
					bil.delete(0,bil.length());

					if(dbUtils.isOutstandingInPrint()) {
						printfManager.printfWrap(1);
						bil.append(String.format("%-10s","Prev.Bal"));
						bil.append(String.format("%2s",":"));
						double tbal = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
						double abal = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);
						// A negative balance prints as its absolute value with sts_cr, a positive
						// one with sts_dr, and zero with no suffix. For example, -150 prints
						// "150.00 " followed by sts_cr.
						if (tbal < 0) {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", tbal * -1) + " " + getResources().getString(R.string.sts_cr)) + "\n");
						} else if (tbal > 0) {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", tbal) + " " + getResources().getString(R.string.sts_dr)) + "\n");
						} else {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", tbal)) + "\n");
						}

						bil.append(String.format("%-10s", "Balance"));
						bil.append(String.format("%2s", ":"));
						if (abal < 0) {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", abal * -1) + " " + getResources().getString(R.string.sts_cr)) + "\n");
						} else if (abal > 0) {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", abal) + " " + getResources().getString(R.string.sts_dr)) + "\n");
						} else {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", abal)) + "\n");
						}
						printfManager.printf_bold_size(bil.toString(), 14, false);
						bil.delete(0, bil.length());
					}

					if(dbUtils.isNarrationInPrint()) {
						if (crMaster.getString(13).trim().length() > 0) {
							printfManager.printf_bold_size("\n", 14, false);
							prtData = "Narration : " + crMaster.getString(13).trim() ;
							printfManager.printf_bold_size(prtData+"\n", 14, false);
						}
					}
					
					// The QR and IRN block needs all three: IEI is 1, INDEIDetails is exactly
					// "Yes" (case-sensitive), and the IRN is non-empty.
					if (permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {
						Bitmap mst = Utils.getQrCode(RTINDEIQREncryptedData);
						printfManager.printfWrap(1);
						try {
							printfManager.printBitmap(mst);
						}catch (Exception e){
							e.printStackTrace();
						}
						bil.append("IRN NUMBER\n");
						bil.append(RTINDEIIRNNumber);
						printfManager.printf_bold_size(bil.toString().trim()+"\n", 14, false);
						bil.delete(0, bil.length());
					}
					
					if(dbUtils.isPrintDateInBtPrinter()) {
						printfManager.printfWrap(1);
						printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);
					}
				}
				crMaster.close();
			}

			// Also returns true when no master row matches; nothing is printed in that case.
			return true;
		}catch (Exception ex){
			tvMessage.setText(ex.toString());
			return false;
		}
	}

/**
 * Prints the item stock report and the stock request voucher through PrintfManager. Every
 * layout assumes 32 characters per line.
 */

    private boolean creatStockItemData(){
        StringBuilder builder = new StringBuilder();
        Cursor crStock;
        String sql="";

        try {
            // Missing extras default to a godown report in summary form with zero-stock items
            // allowed.
            boolean isGodown=getIntent().getBooleanExtra("ISGODOWN",true);
            boolean isGodownSummary=getIntent().getBooleanExtra("ISGODOWNSUMMARY",true);
            boolean isAvailableStock=getIntent().getBooleanExtra("AVAILABLESTOCK",false);
            String filterStr= getIntent().getStringExtra("FILTER");
            String clsQty="ifnull(ims.CLQty,0)";
            String rate="ifnull(im.ClosingRate,0)";
            // Zero-stock items are kept only when isNegativeStock() is true and AVAILABLESTOCK is off. In every
            // other case, only rows with a closing quantity above zero are listed. Because this
            // condition sits in WHERE on the joined table, it also drops items that have no stock
            // row at all.
            String stockFilter=(dbUtils.isNegativeStock() && !isAvailableStock)?"":" and ims.CLQty>0 ";
            if(!isGodown){
                clsQty="ifnull(ims.MLSTKQty,0)";
                // Outside a godown the quantity comes from MLSTKQty, and the filter switches to
                // that column under the same rule. If the condition fails, the filter chosen above
                // is kept unchanged.
                if(!dbUtils.isOrderNegStk() || isAvailableStock)
                    stockFilter=" and ims.MLSTKQty>0 ";
            }

            // With isSalesRate() on, the rate is LocalLed when it is positive and SalesRate otherwise. Both
            // nulls count as zero.
            if(dbUtils.isSalesRate())
                rate="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";

            // The print loop reads these columns by position: 2 name, 3 unit, 4 to 8 and 10 the
            // movement quantities, 9 the closing quantity, 11 the decimals per item (3 when null),
            // 12 the rate. Reordering or inserting columns shifts every getString and getDouble
            // below.
            sql="SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0)," +
                    "ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+clsQty+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+rate+" " +
                    " FROM ItemMaster im " +
                    " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE " +
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+stockFilter+"  "+
                    " ORDER BY im.ItemName";

            // Bind order must follow the placeholders: godown, then CompanyId, then the same
            // substring pattern twice, once for ItemName and once for ItemCode.
            crStock=MRApplication.db.rawQuery(sql,new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+filterStr+"%"
                    ,"%"+filterStr+"%"});

            // The total repeats the joins, filters and bind order of the list query, so it sums
            // exactly the listed rows. Each row contributes closing quantity times rate, for
            // example 4 x 12.5 = 50.
            sql="SELECT SUM("+clsQty+"*"+rate+") FROM ItemMaster im " +
                    " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE " +
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+stockFilter+"  "+
                    " ORDER BY im.ItemName";

            Cursor crModel=MRApplication.db.rawQuery(sql,new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+filterStr+"%"
                    ,"%"+filterStr+"%"});

            // When no item matches, nothing is printed at all, not even the header, and the method
            // still returns true.
            if(crStock!=null) {
                if(crStock.getCount()>0) {
                    builder.delete(0, builder.length());

                    crCompany.moveToPosition(0);
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length()>0) {
                        try {
                            // A failed logo print is only logged, so the text part of the report
                            // still prints.
                            printfManager.printBitmap(logoimg);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Centering on a 32-character line: the offset is reduced by half the text
                    // length, using integer division. A 10-character name subtracts 5.
                    int start=PrintfManager.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
                    printfManager.printTabSpace(start);
                    printfManager.printf_bold_size(crCompany.getString(3)   +"\n", 12,true);

                    if(crCompany.getString(4).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( crCompany.getString(4)  +"\n",12,true);
                    }

                    if(crCompany.getString(5).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(crCompany.getString(5) +"\n", 12,true);
                    }

                    if(crCompany.getString(6).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( crCompany.getString(6)  +"\n",12,true);
                    }
                    if(crCompany.getString(7).trim().length()>0) {
                        // The "PIN " prefix is included in the measured string, so the whole
                        // printed line is centred, not just the number.
                        start=PrintfManager.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-(("PIN "+crCompany.getString(7)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(("PIN "+crCompany.getString(7))   +"\n", 12,true);
                    }

                    String cityArea="";

                    // Columns 16 and 18 are joined with a comma and empty parts are skipped. "A"
                    // and "" give "A", while "A" and "B" give "A,B".
                    if(crCompany.getString(16).trim().length()>0){
                        cityArea=crCompany.getString(16).trim();
                    }

                    if(crCompany.getString(18).trim().length()>0){
                        if(cityArea.trim().length()>0)
                            cityArea=cityArea+","+crCompany.getString(18).trim();
                        else
                            cityArea= crCompany.getString(18).trim();
                    }

                    if(cityArea.trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,cityArea)-(cityArea.length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( cityArea+"\n", 12,true);
                    }

                    cityArea="";

                    // Columns 8 and 9 are joined the same way onto a second line.
                    if(crCompany.getString(8).trim().length()>0){
                        cityArea=crCompany.getString(8).trim();
                    }

                    if(crCompany.getString(9).trim().length()>0){
                        if(cityArea.trim().length()>0)
                            cityArea=cityArea+","+crCompany.getString(9).trim();
                        else
                            cityArea= crCompany.getString(9).trim();
                    }

                    if(cityArea.trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,cityArea)-(cityArea.length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( cityArea+"\n", 12,true);
                    }

                    if(crCompany.getString(10).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( crCompany.getString(10)+"\n", 12,true);
                    }
                    if(crCompany.getString(12).trim().length()>0){
                        // The label is chosen once by gstTax and the same labelled text is both
                        // measured and printed. The two must stay identical, or the line drifts
                        // off centre.
                        start=PrintfManager.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN "+crCompany.getString(12):"TRN "+crCompany.getString(12)))-((permissions.gstTax==1?"GSTIN "+crCompany.getString(12):"TRN "+crCompany.getString(12)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN "+crCompany.getString(12)+"\n":
                                "TRN "+crCompany.getString(12)+"\n"),12,true);
                    }

                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-(("EXCISE NO:"+crCompany.getString(39)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39) + "\n", 12,true);
                    }

                    builder.append("\n");
                    // "ITEM REPORT" is 11 characters, so the fixed 5 equals 11/2 from the general
                    // rule. Change both together if the title changes.
                    start=PrintfManager.getTextCenterLeft(32,"ITEM REPORT")-5;
                    printfManager.printTabSpace(start);
                    printfManager.printf_bold_size("ITEM REPORT" + "\n",12, true);

                    builder.append(seperator);
                    builder.append("Godown : " + (isGodown?dbUtils.getGodown():"Main Location") + "\n");
                    // Padding to 32 fills exactly one printer line. Longer text is not truncated
                    // and wraps on paper.
                    builder.append (String.format("%-32s","DATE TIME : "+dbUtils.getDatabaseNow())+"\n");
                    if(filterStr.trim().length() >0)
                        builder.append ("Contains : "+filterStr+"\n");
                    builder.append(seperator);

                    builder.append (String.format("%-32s","ItemName")+"\n");
                    if(isGodown && !isGodownSummary){

                        builder.append (String.format("%8s","O.STK"));
                        builder.append(String.format("%8s","S.IN"));
                        builder.append(String.format("%8s","S.OUT"));
                        builder.append (String.format("%8s","SALES")+"\n");

                        builder.append(String.format("%8s","S.RT"));
                        builder.append(String.format("%8s","D.STK"));
                        builder.append (String.format("%8s","C.STK"));
                        builder.append (String.format("%8s","Unit")+"\n");

                    }else{
                        // The summary layout puts the closing quantity right-aligned at column 24,
                        // with the unit on the line below.
                        builder.append (String.format("%24s","C.STK")+"\n");
                        builder.append (String.format("%8s","Unit")+"\n");
                    }

                    builder.append(seperator);

                    for(int i = 0; i< crStock.getCount(); i++) {
                        crStock.moveToPosition(i);
                        builder.append (String.format("%-32s",crStock.getString(2))+"\n");

                        if(isGodown && !isGodownSummary){
                            // Decimals come from each item's own column 11. With 2 decimals, 12.5
                            // prints as "12.50", right-aligned in 8 as "   12.50". Longer values
                            // are not cut and push the rest of the row right.
                            builder.append (String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(4))));
                            builder.append(String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(5))));
                            builder.append(String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(8))));
                            builder.append (String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(6)))+"\n");

                            builder.append(String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(7))));
                            builder.append(String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(10))));
                            builder.append (String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(9))));
                            builder.append (String.format("%8s",crStock.getString(3))+"\n");
                            builder.append(seperator);
                        }else{
                            builder.append (String.format("%24s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(9)))+"\n");
                            builder.append (String.format("%8s",crStock.getString(3))+"\n");
                            builder.append(seperator);
                        }
                    }

                    // crModel is read only when isItemStockWithValue() is true.
                    if(dbUtils.isItemStockWithValue()){
                        crModel.moveToPosition(0);
                        builder.append (String.format("%-10s","Total"));
                        // "Total" padded to 10 plus the amount in 22 fills the 32-character line.
                        // With currencyNOD 2, 1234.5 prints as "1234.50".
                        builder.append (String.format("%22s",String.format("%."+currencyNOD+"f",crModel.getDouble(0)))+"\n");

                    }
                    // Header lines were already sent one by one in bold size 12. The whole body
                    // goes out in a single plain call at size 0, so this is where the table
                    // actually prints.
                    printfManager.printf_bold_size(builder.toString(), 0,false);
                    builder.delete(0,builder.length());
                }
                crStock.close();
            }
            crModel.close();
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return false;
    }

    private boolean creatStockRequestData(){
        StringBuilder builder = new StringBuilder();
        Cursor crMaster;
        Cursor crDetails;
        String sql="";
        try {

            sql = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration " +
                    " from StockRequestMaster  where _id =? and CompanyId=?";
            // The master row is matched by ID and company. The detail rows below are matched by
            // MID only.
            crMaster = db.rawQuery(sql, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            sql = "Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?";
            crDetails = db.rawQuery(sql, new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    builder.delete(0, builder.length());

                    crCompany.moveToPosition(0);
                    // Both cursors start before the first row, so they are positioned before any
                    // getString call.
                    crMaster.moveToPosition(0);
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    int start=PrintfManager.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
                    printfManager.printTabSpace(start);
                    printfManager.printf_bold_size(  crCompany.getString(3) + "\n", 12,true);
                    if(crCompany.getString(4).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12,true);
                    }
                    if(crCompany.getString(5).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(  crCompany.getString(5)+ "\n", 12,true);
                    }
                    if(crCompany.getString(6).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(  crCompany.getString(6)+ "\n", 12,true);
                    }
                    if(crCompany.getString(7).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-(("PIN "+crCompany.getString(7)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(  "PIN "+crCompany.getString(7)+ "\n", 12,true);
                    }

                    String cityArea="";

                    if(crCompany.getString(16).trim().length()>0){
                        cityArea=crCompany.getString(16).trim();
                    }

                    if(crCompany.getString(18).trim().length()>0){
                        if(cityArea.trim().length()>0)
                            cityArea=cityArea+","+crCompany.getString(18).trim();
                        else
                            cityArea= crCompany.getString(18).trim();
                    }

                    if(cityArea.trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,cityArea)-(cityArea.length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( cityArea+"\n", 12,true);
                    }

                    cityArea="";

                    if(crCompany.getString(8).trim().length()>0){
                        cityArea=crCompany.getString(8).trim();
                    }

                    if(crCompany.getString(9).trim().length()>0){
                        if(cityArea.trim().length()>0)
                            cityArea=cityArea+","+crCompany.getString(9).trim();
                        else
                            cityArea= crCompany.getString(9).trim();
                    }

                    if(cityArea.trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,cityArea)-(cityArea.length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( cityArea+"\n", 12,true);
                    }
                    if(crCompany.getString(10).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(  crCompany.getString(10)+ "\n", 12,true);
                    }
                    if(crCompany.getString(12).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN "+crCompany.getString(12):"TRN "+crCompany.getString(12)))-((permissions.gstTax==1?"GSTIN "+crCompany.getString(12):"TRN "+crCompany.getString(12)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN "+crCompany.getString(12)+"\n":
                                "TRN "+crCompany.getString(12)+"\n"),12,true);
                    }

                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) {
                        start=PrintfManager.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-(("EXCISE NO:"+crCompany.getString(39)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39) + "\n", 12,true);
                    }

                    builder.append("\n");
                    // "STOCK REQUEST" is 13 characters, and 13/2 = 6 gives the fixed subtraction.
                    start=PrintfManager.getTextCenterLeft(32,"STOCK REQUEST")-6;
                    printfManager.printTabSpace(start);
                    printfManager.printf_bold_size( "STOCK REQUEST" + "\n", 12,true);

                    builder.delete(0, builder.length());
                    builder.append(seperator);
                    builder.append("NO." + crMaster.getString(0) + "\n");
                    builder.append (String.format("%-16s","DATE "+crMaster.getString(1)));
                    builder.append (String.format("%16s","TIME "+crMaster.getString(2))+"\n");
                    builder.append(seperator);

                    builder.append (String.format("%-10s","Godwon : "));
                    builder.append (crMaster.getString(3)+"\n");
                    builder.append (String.format("%-15s","No Of Items : "));
                    // The item count is the number of detail rows, not the sum of their
                    // quantities.
                    builder.append (crDetails.getCount()+"\n");

                    builder.append (String.format("%-4s","Sln"));
                    builder.append (String.format("%-14s","ItemName"));
                    builder.append (String.format("%7s","Qty"));
                    builder.append (String.format("%7s","Unit")+"\n");
                    builder.append(seperator);
                    // The header block is flushed before the item loop, so the items are printed
                    // in a separate call.
                    printfManager.printf_bold_size(builder.toString(), 0,false);
                    builder.delete(0,builder.length());

                    for(int i = 0; i< crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // Serial number in 4 plus name in 28 fills one 32-character line. The next
                        // line indents 18 and then puts quantity and unit in 7 each, which also
                        // totals 32.
                        builder.append (String.format("%-4s",""+(i+1)));
                        builder.append (String.format("%-28s",crDetails.getString(1))+"\n");

                        builder.append (String.format("%18s",""));
                        builder.append (String.format("%7s",MRApplication.decimal.format(crDetails.getDouble(2))));

                        builder.append (String.format("%7s",crDetails.getString(4).trim())+"\n");
                    }
                    builder.append(seperator);
                    printfManager.printf_bold_size(builder.toString(), 0,false);
                    builder.delete(0, builder.length());
                    crDetails.close();

                    // Narration prints only when isNarrationInPrint() is true and the text is non-empty, after a
                    // blank line at size 14.
                    if(dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length()>0){
                        printfManager.printf_bold_size("\n", 14,false);
                        printfManager.printf_bold_size("Narration : "+crMaster.getString(4).trim()+"\n", 14,false);
                    }

                    // The footer time is taken at print time, not from the voucher date.
                    if(dbUtils.isPrintDateInBtPrinter()){
                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on "+MRApplication.dateFormat.format(Calendar
                                .getInstance().getTime())+"\n", 12,false);
                    }
                }
                crMaster.close();
            }
            // A voucher ID with no master row prints nothing and still returns true.
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return false;
    }

/**
 * Print screen for the document selected by the TYPE and ID intent extras. It prints through
 * PrintfManager and disconnects when destroyed.
 */

    /**
     * Prints a stock transfer slip for ID. crCompany must already hold the company row, with at
     * least 19 columns, or 40 when permissions.EXCS is 1. If no master row exists, nothing prints
     * and the method still returns true.
     */
    private boolean creatStockTransferData() {
        StringBuilder sb = new StringBuilder();
        Cursor crData, crItemDetails;
        String gst_data = "";
        try {
            crData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            crItemDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crData != null) {
                if (crData.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crData.moveToPosition(0);
                    // The logo prints only if the bitmap was decoded in onCreate. A print failure
                    // is swallowed so the text still prints.
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0)
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    // company header lines, centred on a 32 column line
                    int tab = (PrintfManager.getTextCenterLeft(32, crCompany.getString(3)) - crCompany.getString(3).length() / 2);
                    printfManager.printTabSpace(tab);
                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);
                    if (crCompany.getString(4).trim().length() > 0) {
                        tab = (PrintfManager.getTextCenterLeft(32, crCompany.getString(4)) - crCompany.getString(4).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        tab = (PrintfManager.getTextCenterLeft(32, crCompany.getString(5)) - crCompany.getString(5).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        tab = (PrintfManager.getTextCenterLeft(32, crCompany.getString(6)) - crCompany.getString(6).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        tab = (PrintfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - ("PIN " + crCompany.getString(7)).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }
                    gst_data = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                    gst_data = crCompany.getString(18).trim().length() > 0 ? gst_data.trim().length() > 0 ? gst_data + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : gst_data;
                    if (gst_data.trim().length() > 0) {
                        tab = (PrintfManager.getTextCenterLeft(32, gst_data) - gst_data.length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(gst_data + "\n", 12, true);
                    }

                    gst_data = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                    gst_data = crCompany.getString(9).trim().length() > 0 ? gst_data.trim().length() > 0 ? gst_data + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : gst_data;
                    if (gst_data.trim().length() > 0) {
                        tab = (PrintfManager.getTextCenterLeft(32, gst_data) - gst_data.length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(gst_data + "\n", 12, true);
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        tab = (PrintfManager.getTextCenterLeft(32, crCompany.getString(10)) - crCompany.getString(10).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label is GSTIN when gstTax is 1 and TRN otherwise, and it is counted
                        // in the centring width.
                        tab = (PrintfManager.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) - ((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            tab = (PrintfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2);
                            printfManager.printTabSpace(tab);
                            printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                        }
                    }

                    sb.append("\n");
                    String estitle = "STOCK " + crData.getString(5).trim();
                    int tabs = (PrintfManager.getTextCenterLeft(32, estitle) - estitle.length() / 2);
                    printfManager.printTabSpace(tabs);
                    printfManager.printf_bold_size(estitle + "\n", 12, true);
                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." + crData.getString(0) + "\n");
                    // With SQLite formatting the date as dd-mm-yyyy, "DATE " plus 10 characters is
                    // 15 and is padded to 16. "TIME " plus HH:MM is 10 and is right-aligned in the
                    // other 16.
                    sb.append(String.format("%-16s", "DATE " + crData.getString(1)));
                    sb.append(String.format("%16s", "TIME " + crData.getString(2)) + "\n");
                    sb.append(seperator);
                    // "Godwon : " is 9 characters and is padded to 10. "To Godown : " is 12, so
                    // %-10s adds no padding and the value starts right after it.
                    sb.append(String.format("%-10s", "Godwon : "));

                    sb.append(crData.getString(3) + "\n");

                    // These three transfer types print no destination godown line.
                    if (!crData.getString(5).trim().equals("UNLOAD") && !crData.getString(5).trim().equals("DAMAGETRANSFER") && !crData.getString(5).trim().equals("REPLACE")) {
                        sb.append(String.format("%-10s", "To Godown : "));
                        sb.append(crData.getString(6) + "\n");
                    }

                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crItemDetails.getCount() + "\n");

                    // The header widths 4 + 14 + 7 + 7 add up to 32, the same width as the
                    // separator line.
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-14s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%7s", "Unit") + "\n");
                    sb.append(seperator);

                    printfManager.printf_bold_size(sb.toString(), 0, false);
                    sb.delete(0, sb.length());
                    for (int i = 0; i < crItemDetails.getCount(); i++) {
                        crItemDetails.moveToPosition(i);
                        // Each item takes two lines. The first has the serial padded to 4 and the
                        // name padded to 28, which makes 32, though longer names are not cut. The
                        // second has 18 blanks then the 7-column quantity and 7-column unit, so
                        // they sit under the Qty and Unit headers.
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        sb.append(String.format("%-28s", crItemDetails.getString(1)) + "\n");
                        sb.append(String.format("%18s", ""));

                        // damage and replace transfers print the damaged quantity and unit
                        if (crData.getString(5).trim().equals("DAMAGETRANSFER") || crData.getString(5).trim().equals("REPLACE")) {
                            // Columns 5 and 7 are DQty and DUnit; the other branch uses Qty (2)
                            // and Unit (4).
                            sb.append(String.format("%7s", MRApplication.decimal.format(crItemDetails.getDouble(5))));
                            sb.append(String.format("%7s", crItemDetails.getString(7).trim()) + "\n");
                        } else {
                            sb.append(String.format("%7s", MRApplication.decimal.format(crItemDetails.getDouble(2))));
                            sb.append(String.format("%7s", crItemDetails.getString(4).trim()) + "\n");
                        }
                    }
                    sb.append(seperator);
                    printfManager.printf_bold_size(sb.toString(), 0, false);
                    sb.delete(0, sb.length());
                    // The item cursor is closed once the rows are printed. crData is closed at the
                    // end of the non-null branch.
                    crItemDetails.close();
                    if (dbUtils.isNarrationInPrint() && crData.getString(4).trim().length() > 0) {
                        printfManager.printf_bold_size("\n", 14, false);
                        printfManager.printf_bold_size("Narration : " + crData.getString(4).trim() + "\n", 14, false);
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);
                    }
                }
                crData.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread because it touches tvPrintCount. With init true it only refreshes the
     * label without calling incrementPrintCount. A limit of 0 shows as "NA", e.g. "2/NA" instead of "2/5".
     */
    private void updatePrintCount(final boolean init) {
        PrinterTVS58Activity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!init)
                    dbUtils.incrementPrintCount(Type, ID);
                tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel)
            finish();
        else if (v == btnPrint) {
            // Printing is refused until the connection opened in onCreate reports connected.
            if (!printfManager.isConnect()) {
                Utils.ToastTextThread(this, "Printer Not Connected! Try Again");
                return;
            }
            // This type list must stay the same as the one in onCreate, so the counter is shown
            // exactly when the limit is enforced.
            if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
                if (printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type, ID)) {
                    Utils.showToast("Print Limit Exceeded", 1);
                    return;
                }
            }
            PrintMposData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_dialog);
        mContext = this;
        db = MRApplication.db;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 32);
        seperator_ = Utils.getSeperatorline("_", 32);
        currencyNOD = dbUtils.getCurrencyDecimals();
        printMaxLimit = dbUtils.getPrintCount();
        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();
        // Values of zero or less fall back to defaults: top tear to 0 and bottom tear to 4, so -1
        // gives a bottom tear of 4.
        topTear = topTear <= 0 ? 0 : topTear;
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;
        printfManager = PrintfManager.getInstance(mContext);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Type must be non-null whenever dbUtils.isLimitPrintCount() is true, because equals is then called on
        // it.
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
        if (dbUtils.isLogoInPrint() && !dbUtils.getLogoUrl().isEmpty()) {
            File logomapacpath;
            // From API 30 the public Documents directory is used; older releases build the same
            // relative path from the external storage root.
            if (Build.VERSION.SDK_INT >= 30)
                logomapacpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            else {
                logomapacpath = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            }
            if (!logomapacpath.exists()) {
                // Creates the folder so the expected logo path exists even before a file is placed
                // there.
                logomapacpath.mkdirs();
            }
            File file = new File(logomapacpath, dbUtils.getCompanyId() + ".jpg");
            // decodeFile returns null for a missing or unreadable file, which leaves logoimg null
            // so no logo is printed.
            logoimg = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinter);
        tvMessage = findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = findViewById(R.id.tvPrintCount);
        tvMessage.setText("");
        tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));

        if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else
            vw_PrintCount.setVisibility(View.GONE);

        btnPrint.setEnabled(true);
        printfManager.defaultConnection(dbUtils.getPrinterAddress());

        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (crCompany != null) {
            crCompany.close();
        }
        printfManager.disConnect("disconnected");
    }
}
