/*
 * Turns one stored voucher or report into plain 48-column text and sends it to a Bluetooth thermal
 * printer, adding an optional logo, QR codes, paper feeds, a cash-drawer kick and a cut. onCreate
 * reads TYPE, ID and option extras from the launching Intent, loads settings through dbUtils,
 * connects the printer, and then either waits for the Print button or, when COUNTER2 is set,
 * prints at once and finishes with a result. PrintMposData reopens the company header cursor
 * crCompany and picks one creat... builder by Type. Each builder clears the shared forcheck
 * buffer, queries its tables, appends the finished text and reports any exception in tvMessage.
 * onPrintData must run after the builder, because the sales and sales-return builders leave QR and
 * IRN values in fields that it reads.
 */
package com.velletec.pos.sale.printers.thermalprinter;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.BluetoothUtil;
import com.velletec.pos.sale.MRApplication;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import java.io.File;

public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * tvMessage is where every builder's catch block and PrintMposData's own catch write the
     * exception text, so it is the only visible sign that a build or print failed.
     */
    private TextView tvPrinter, tvPrintCount, tvMessage;
    /**
     * vw_PrintCount is shown only for the counted voucher types when print limiting is on.
     * btnPrint starts disabled and is enabled only after the Bluetooth connection succeeds.
     */
    private View vw_PrintCount, btnPrint, btnCancel;

    /**
     * Created and connected in onCreate and disconnected in onDestroy. onPrintData sends every
     * byte of output through this object, in a fixed order of feeds, images, text and cut.
     */
    private BluetoothUtil printer_utils;

    /**
     * Collects the finished report text. The order report clears it first, while the petty
     * expense report builder only appends to whatever it already holds.
     */
    private StringBuilder forcheck = new StringBuilder();
    /**
     * Type comes from the TYPE extra and selects both the builder in PrintMposData and the QR and
     * drawer steps in onPrintData. seperator stays empty until onCreate fills it with a
     * 48-character dash line.
     */
    private String Type, seperator = "";
    /**
     * Holds the company or godown header row. It is reopened on every PrintMposData call and
     * closed at the next call or in onDestroy. Builders read it at position 0 by column index.
     */
    private Cursor crCompany = null;

    /**
     * Number of decimals for money values. It defaults to 2 and is replaced in onCreate. Builders
     * splice it into "%.Nf" patterns and into SQL round() calls, so a value of 2 turns 12.5 into
     * "12.50".
     */
    private int currencyNOD = 2;
    /**
     * Feature flags from Utils.getApplicationFeatures(). Fields such as gstTax, EXCS, GSW,
     * taxSeprate, SRR, BWR and IEI choose header labels, ledger tables, godown filters and whether
     * sections print at all.
     */
    private ApplicationPermissions permissions;

    private String FROM;
    /**
     * _id of the voucher row to print, taken from the ID extra with a default of 0. The voucher
     * builders bind it as a string in their WHERE clauses, and the print-count calls use it as a
     * key.
     */
    private int ID;

    /**
     * When true, onCreate prints immediately without showing the screen and returns a COUNTERPRINT
     * result to the caller.
     */
    private boolean isCounter2;
    /**
     * Maximum number of prints, read in onCreate from the no-argument dbUtils.getPrintCount(). A
     * value of 0 switches the limit off and shows "NA" in the count label.
     */
    private int printMaxLimit = 0;

    /**
     * Set from the ISESTIMATE extra. For SALES it routes to the estimate builder. In the receipt
     * and petty expense builders it swaps the full company header for the single CompanyName2
     * line.
     */
    private boolean isEstimate;

    /**
     * Counts of blank feed lines printed before and after the content. onCreate clamps them so top
     * is at least 0 and bottom falls back to 4.
     */
    private int topTear, bottomTear;

    /**
     * Filled by the two sales builders from SAQREncryptedData. onPrintData turns it into a QR
     * image only for SALES and only when it is non-empty.
     */
    private String SAQRString = "";

    /**
     * These three are set by the sales builders. onPrintData prints the IRN QR and number only
     * when INDEIDetails is exactly "Yes" and the IRN number is non-empty, so the defaults "No" and
     * "" print nothing.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    /**
     * These three are the sales-return counterparts of the INDEI fields. creatSalesReturnData
     * fills them, and onPrintData checks them only when Type is SALESRETURN.
     */
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    /**
     * Builds the text for the current Type into forcheck, then prints it, and raises the print
     * count for counted vouchers. It is called from the Print button and from the counter path in
     * onCreate.
     */
    private void PrintMposData() {
        // Each call opens a fresh header cursor, so the previous one is closed first and repeated
        // Print taps do not keep old cursors open.
        if (crCompany != null)
            crCompany.close();
        // Every builder reads this cursor at position 0. If the company id matches no row, the
        // first getString in a builder throws, and that builder shows the error in tvMessage.
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});


        // When godown addresses are enabled, the plain company row is replaced by a join in which
        // each ifnull prefers the GodownMaster value and falls back to the CompanyMaster one. The
        // godown name is matched case-insensitively.
        if (dbUtils.isPrintGodownAddress()) {
            crCompany.close();
            // This column list fixes the positions the builders read: 3 DisplayName, 4 to 6
            // Address1 to 3, 7 PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18
            // State and 39 ExciseNo. The Select * variant above is read by the same positions.
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email," +
                    "CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName," +
                    "AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo " +
                    "FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
        }

        // Only the SALES (non-estimate), SALESRETURN, RECEIPT and full ORDER branches assign the
        // builder's result here. Reports, estimates and the order details layout leave it false,
        // so they never raise the stored print count.
        boolean counted = false;
        // A Type that matches no case runs no builder, so forcheck keeps whatever it already
        // holds.
        switch (Type) {
            case "SALES":
                // Sales printing needs SRR equal to 0. Any other value shows a toast and returns
                // before anything is sent to the printer.
                if (permissions.SRR == 0) {
                    // Regular sales invoices choose between the standard layout and the UAE layout
                    // by the isUaeBtPrintFormat setting.
                    if (!isEstimate) {
                        if (!dbUtils.isUaeBtPrintFormat())
                            counted = creatSalesData();
                        else
                            counted = creatSalesDataUAEFormat();

                    } else {
                        // The estimate builder's result is not stored, so estimates are printed
                        // but never counted.
                        creatEstimateSalesData();
                    }
                } else {
                    // Nothing is appended here, so printing stops.
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team", 1);
                    return;

                }
                break;
            case "SALESRETURN":
                // Sales returns are counted prints, so their builder's result decides whether
                // updatePrintCount runs.
                counted = creatSalesReturnData();
                break;
            case "RECEIPT":
                // Receipts are counted prints, so a failed build here leaves the stored count
                // unchanged.
                counted = creatReceiptData();
                break;
            case "ORDER":
                // The details-only order layout is short and carries no header. Its result is
                // discarded, so it is not counted.
                if (dbUtils.isPrintODetailsOnly()) {
                    creatSalesOrderDetailsData();
                } else {
                    // Full order prints choose the UAE or the standard layout with the same
                    // setting that the sales branch uses.
                    if (!dbUtils.isUaeBtPrintFormat())
                        counted = creatSalesOrderData();
                    else
                        counted = creatSalesOrderDataUAEFormat();
                }
                break;
            case "SALESREPORT":
                // Each report type that follows builds from Intent extras or from range queries,
                // and none of them sets counted.
                creatSalesReportData();
                break;
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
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
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
        }

        // Any exception from printing is shown in tvMessage; a built voucher is counted once it went out.
        try {
            // The text is sent before the count is raised, so a print that throws inside
            // onPrintData skips updatePrintCount and the stored count does not grow.
            this.onPrintData(forcheck.toString());
            // Passing false makes updatePrintCount increment the stored count before it refreshes
            // the label.
            if (counted) updatePrintCount(false);
        } catch (Exception e) {
            tvMessage.setText(e.toString());
        }
    }

    /**
     * Prints a daily summary from a DailyAcitveTransactionSummaryData object passed in the
     * SUMMARYDATA extra, with no table queries beyond the shared header cursor. A missing extra
     * leaves forcheck empty and still returns true.
     */
    private boolean creatDailyActiveSummaryData() {
        // A 43-character underscore rule. After the 5-space indent used on each row, it spans the
        // full 48 columns under the amounts.
        String mDivideBy = Utils.getSeperatorline("_", 43);
        StringBuilder result = new StringBuilder();
        // DATADATE is printed as given. A missing extra prints "null" after the label.
        String mDateOfData = getIntent().getStringExtra("DATADATE");

        DailyAcitveTransactionSummaryData summaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        forcheck.delete(0, forcheck.length());
        try {
            if (summaryData != null) {
                // result is new and therefore already empty. Clearing it keeps each build starting
                // from nothing, the same as the other builders.
                result.delete(0, result.length());

                // The header cursor has one row that matters, so every builder moves to position 0
                // before reading columns by index.
                crCompany.moveToPosition(0);
                //Header Section
                result.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                if (crCompany.getString(4).trim().length() > 0)
                    result.append(StringUtils.center(crCompany.getString(4), 48) + "\n");


                if (crCompany.getString(5).trim().length() > 0)
                    result.append(StringUtils.center(crCompany.getString(5), 48) + "\n");


                if (crCompany.getString(6).trim().length() > 0)
                    result.append(StringUtils.center(crCompany.getString(6), 48) + "\n");


                // The pin code line is prefixed with "PIN ", and only a non-blank value prints.
                if (crCompany.getString(7).trim().length() > 0)
                    result.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");


                // Joins positions 16 and 18 with a comma. Values "A" and "B" give "A,B". If only
                // one is non-blank it prints alone, and if both are blank the line is skipped.
                String contact = "";
                if (crCompany.getString(16).trim().length() > 0)
                    contact = crCompany.getString(16).trim();

                if (crCompany.getString(18).trim().length() > 0) {
                    if (contact.trim().length() > 0)
                        contact = contact + "," + crCompany.getString(18).trim();
                    else
                        contact = crCompany.getString(18).trim();
                }

                if (contact.trim().length() > 0)
                    result.append(StringUtils.center(contact, 48) + "\n");


                // Joins positions 8 and 9 with the same rule, so two non-blank values print as one
                // centred line separated by a comma.
                String email = "";
                if (crCompany.getString(8).trim().length() > 0)
                    email = crCompany.getString(8).trim();

                if (crCompany.getString(9).trim().length() > 0) {
                    if (email.trim().length() > 0)
                        email = email + "," + crCompany.getString(9).trim();
                    else
                        email = crCompany.getString(9).trim();
                }

                if (email.trim().length() > 0)
                    result.append(StringUtils.center(email, 48) + "\n");


                if (crCompany.getString(10).trim().length() > 0)
                    result.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");


                // The registration label follows gstTax. A value of 1 prints "GSTIN " and any
                // other value prints "TRN " before position 12.
                if (crCompany.getString(12).trim().length() > 0)
                    result.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");


                // The excise number needs both the EXCS flag equal to 1 and a non-blank position
                // 39.
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    result.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");


                result.append("\n");
                result.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 48) + "\n");
                result.append(seperator);

                // User, godown and date lines identify whose activity the figures cover. They come
                // from dbUtils and the DATADATE extra, not from the summary object.
                result.append("User : " + dbUtils.getUserName() + "\n");
                result.append("Godown : " + dbUtils.getGodown() + "\n");
                result.append("Date : " + mDateOfData + "\n");
                result.append(seperator);

                // Each section prints only when its permission flag equals 1. The expenses section
                // further down has no such check and always prints.
                if (permissions.sales == 1) {
                    //////////////Sales//////////
                    result.append("SALES\n");
                    // Every amount row is 5 spaces of indent, a 31-wide left-aligned label and a
                    // 12-wide right-aligned amount, 48 columns in all.
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Credit Sales AMT"));
                    // The inner format builds "%.2f" from currencyNOD, so 1234.5 becomes
                    // "1234.50", which the outer %12s then right-aligns.
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCreditTotAMT)) + "\n");

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cash Sales AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCashTotAMT)) + "\n");

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "UPI Sales AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesUPITotAMT)) + "\n");

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Card Sales AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCardTotAMT)) + "\n");


                    result.append(String.format("%5s", ""));
                    // Draws the rule under the four sales rows so that the total row below reads
                    // as their sum.
                    result.append(mDivideBy);

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Total Sales AMT"));
                    // The total is printed as the summary object provides it and is not added up
                    // from the rows above.
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesTotAMT)) + "\n");
                }
                if (permissions.salesOrder == 1) {
                    /////////////Order////////////

                    result.append("ORDER\n");
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Sales Order AMT"));
                    // The order section has one row, the total order amount, with no divider.
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.orderTotAMT)) + "\n");

                }

                if (permissions.receipt == 1) {
                    /////////////Receipt////////////

                    result.append("RECEIPT\n");
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cash Receipt AMT"));
                    // Cash, cheque and UPI receipt rows share the 5/31/12 layout of the sales
                    // rows.
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.CashTotAMT)) + "\n");


                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cheque Receipt AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.ChequeTotAMT)) + "\n");

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "UPI Receipt AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.UPITotAMT)) + "\n");


                    // Discount total appears only when dbUtils.isAddDiscInReceipt() is true, and it sits above the
                    // divider with the other receipt rows.
                    if (dbUtils.isAddDiscInReceipt()) {
                        result.append(String.format("%5s", ""));
                        result.append(String.format("%-31s", "Total Disc AMT"));
                        result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
                    }

                    result.append(String.format("%5s", ""));
                    result.append(mDivideBy);

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Total Receipt AMT"));
                    // The receipt total comes from receiptTotAMT as given.
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotAMT)) + "\n");


                }
                if (permissions.payment == 1) {
/////////////Payment////////////

                    result.append("PAYMENT\n");
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cash Payment AMT"));
                    // The payment section has cash and cheque rows, a divider and a total.
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payCashTotAMT)) + "\n");


                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cheque Payment AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payChequeTotAMT)) + "\n");


                    result.append(String.format("%5s", ""));
                    result.append(mDivideBy);

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Total Payment AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payTotAMT)) + "\n");


                }
                if (permissions.salesReturn == 1) {
////////////Sales Return/////////////

                    result.append("SALES RETURN\n");
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Sales Return AMT"));
                    // The sales return section is a single total row.
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.srTotAMT)) + "\n");

                }
                /////////////Expenses////////////

                result.append("EXPENSES\n");
                result.append(String.format("%5s", ""));
                result.append(String.format("%-31s", "Total Exp.AMT"));
                result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.pettyExpToT)) + "\n");


                result.append(seperator);
            }


            // The finished text moves into the shared buffer that PrintMposData hands to
            // onPrintData.
            forcheck.append(result);
            result.delete(0, result.length());

            return true;
        } catch (
                Exception ex) {
            // Any exception while reading the header cursor or formatting is shown in tvMessage,
            // and the method returns false.
            tvMessage.setText(ex.toString());

            return false;
        }
    }

	/**
	 * Builds the estimate layout for SalesMaster row ID. It uses the estimate label and optional
	 * number, date and customer sections, and prints tax-inclusive rates and amounts. It can also
	 * strip a keyword from item names.
	 */
	private boolean creatEstimateSalesData() {
		StringBuilder temp = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		Cursor crMaster, crDetails, crLedger, crTotal;
		// When true, the keyword from getEstKeyWord is removed from printed item names by the SQL
		// below.
		boolean labelPrint = dbUtils.isEstHideKeyWord();
		// Uppercasing with Locale.ROOT keeps the keyword's letters independent of the device
		// language, so it matches the upper(ItemName) used in SQL. For example, "est" becomes
		// "EST".
		String itemToRemove = dbUtils.getEstKeyWord().trim()
				.toUpperCase(Locale.ROOT);

		try {
			// With labelPrint, column 1 becomes replace(upper(sd.ItemName),'KEY',''), so names
			// print in capitals with the keyword taken out. "Soap est" prints as "SOAP ". Quotes
			// in the keyword are doubled so they stay inside the SQL literal.
			String strItemSwft = labelPrint ? "replace(upper(sd.ItemName),'"
					+ itemToRemove.replace("'", "''") + "','')" : "sd.ItemName";

			// Master columns by position: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4 PartyID,
			// 5 Party (MailingName when set), 6 to 8 addresses, 11 GSTIN, 13 SalesMode and 14
			// EnteredName.
			crMaster = db.rawQuery(
					"Select VoucherNo,"
							+ "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
							+ "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
							+ "VoucherAmount,"
							+ "PartyID,"
							+ "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
							+ "ifnull(Address,'') as Address,"
							+ "ifnull(Address2,'') as Address2,"
							+ "ifnull(Address3,'') as Address3,"
							+ "Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?",
					new String[] { String.valueOf(ID), dbUtils.getCompanyId() });

			// Detail positions used below: 1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc, 18 IncRate, 19
			// InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 24 LItemName and 26 to 28 XField,
			// XQty and XCount.
			crDetails = db
					.rawQuery(
							"Select sd.ItemID,"
									+ strItemSwft
									+ ","
									+ "sd.HSN,sd.Qty,sd.fQty,"
									+ "sd.Unit,sd.Rate,sd.Vat,"
									+ "sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,"
									+ "sd.eneteredQty,sd.enteredfQty,"
									+ "sd.total,"
									+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"
									+ currencyNOD
									+ ")"
									+ " ELSE "
									+ "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
									+ currencyNOD
									+ ")"
									+ " END as IncRate,"
									+ "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
									+ "ifnull(im.FirstUnit,im.Unit) as FirstUnit,"
									+ "ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
									+ "ifnull(im.MUNOD,3) as MUNOD,"
									+ "ifnull(im.ALTUNOD,3) as ALTUNOD,"
									+ "ifnull(sd.LItemName,'') as LItemName,"
									+ "im.ItemCode,"
									+ "ifnull(XField,'')," 
									+ "ifnull(XQty,0)," 
									+ "ifnull(XCount,0)," 
									+ "ifnull(sd.Excise,0),"
									+ "ifnull(sd.ExciseAmt,0),"
									+ "ifnull(ConvQty,Qty) as ConvQty,"
									+ "ifnull(FConvQty,fQty) as FConvQty,"
									+ "ifnull(AConvQty,Qty) as AConvQty,"
									+ "ifnull(AFConvQty,fQty) as AFConvQty,"
									+ "ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
							new String[] { String.valueOf(ID) });

			// The ledger table depends on taxSeprate: the "2" table when it is 1, the plain table
			// otherwise.
			String strSlTable = permissions.taxSeprate == 1 ? "SalesLedgerDetails2"
					: "SalesLedgerDetails";

			// Only non-zero rows named Discount are read, so other charges and tax ledgers never
			// appear on an estimate.
			crLedger = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ strSlTable
									+ " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ",
							new String[] { String.valueOf(ID) });


			// Sums the tax-inclusive line totals (total plus VAT, CESS and excise). This becomes
			// the Sub Total and the starting point of the round-off check.
			crTotal = db
					.rawQuery(
							"Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?",
							new String[] { String.valueOf(ID) });

			if (crMaster != null) {
				// With no master row, nothing is appended and the method still returns true with
				// forcheck empty.
				if (crMaster.getCount() > 0) {
					temp.delete(0, temp.length());
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);
					crMaster.getString(13).trim();

					// Estimates use only the optional second company name instead of the full
					// company header.
					if (dbUtils.getCompanyName2().length() > 0) {
						temp.append(StringUtils.center(
								dbUtils.getCompanyName2(), 48) + "\n");
					}

					// The title comes from the configured estimate label, not a fixed word.
					temp.append(StringUtils.center(dbUtils.getEstPrintLabel(), 48)
							+ "\n");
					temp.append(seperator);

					// Records whether a number or date line was printed, so a separator is added
					// only when something sits above it.
					boolean otherDetails = false;
					if (dbUtils.isEstBillNo()) {
						temp.append("NO." + crMaster.getString(0) + "\n");
						otherDetails = true;
					}

					if (dbUtils.isEstBillDate()) {
						// Date is left-aligned in 24 columns and time right-aligned in 24, which
						// shares one 48-column line.
						temp.append(String.format(
								"%-24s",
								new Object[] { "DATE "
										+ crMaster.getString(1) }));
						temp.append(new StringBuilder().append(
								String.format("%24s", new Object[] { "TIME "
										+ crMaster.getString(2) }))
								.append("\n").toString());

						otherDetails = true;
					}

					if (otherDetails) {
						temp.append(seperator);
					}

					// The customer block prints only when the estimate setting asks for customer
					// details.
					if (dbUtils.isEstPrintWithCustDetails()) {
						temp.append(String.format("%-10s",
								new Object[] { "Customer : " }));
						// A "Cash" party with a non-blank EnteredName prints the entered name
						// instead. Party "Cash" with EnteredName "Walk-in" prints "Walk-in".
						temp.append((crMaster.getString(5).trim().equals("Cash") && crMaster
								.getString(14).trim()
								.length() > 0) ? crMaster.getString(14)
								.trim() : crMaster.getString(5)).append("\n");
						if (crMaster.getString(6).trim().length() > 0) {
							temp.append(String.format("%-10s",
									new Object[] { "" }));
							temp.append(crMaster.getString(6) + "\n");
						}
						if (crMaster.getString(7).trim().length() > 0) {
							temp.append(String.format("%-10s",
									new Object[] { "" }));
							temp.append(crMaster.getString(7) + "\n");
						}
						if (crMaster.getString(8).trim().length() > 0) {
							temp.append(String.format("%-10s",
									new Object[] { "" }));
							temp.append(crMaster.getString(8) + "\n");
						}
						// GSTIN or TRN label, chosen by gstTax, in front of the customer's
						// registration number.
						if (crMaster.getString(11).trim().length() > 0) {
							String gstTrn = "";
							if (permissions.gstTax == 1) {
								gstTrn = "GSTIN ";
							} else {
								gstTrn = "TRN ";
							}

							temp.append(String.format("%-10s",
									new Object[] { gstTrn }));
							temp.append(crMaster.getString(11) + "\n");
						}
						temp.append(seperator);
					}

					// Sln in 5 columns plus the item name in 43 fill the first header row.
					temp.append(String.format("%-5s", new Object[] { "Sln" }));
					temp.append(new StringBuilder().append(
							String.format("%-43s",
									new Object[] { "ItemName" })).append("\n")
							.toString());

					// The XField header row appears only when X fields are enabled for printing.
					// The label comes from getXField1Label.
					if (dbUtils.isXFieldInPrint()) {
						temp.append(String.format("%7s",
								new Object[] {dbUtils.getXField1Label() }));
						temp.append(String.format("%7s",
								new Object[] { "Count" }) + "\n");
					}

					// The second header row is Qty 7, Unit 6, Rate 13, Disc 5 and Amount 17, which
					// is 48 columns.
					temp.append(String.format("%7s", new Object[] { "Qty" }));
					temp.append(String.format("%6s", new Object[] { "Unit" }));
					temp.append(String.format("%13s", new Object[] { "Rate" }));
					temp.append(String.format("%5s", new Object[] { "Disc" }));
					temp.append(new StringBuilder().append(
							String.format("%17s", new Object[] { "Amount" }))
							.append("\n").toString());

					temp.append(seperator);

					// freeItems becomes 1 when any row has a free quantity. itemCount numbers only
					// the rows that carry a paid quantity.
					int freeItems = 0, itemCount = 0;

					for (int i = 0; i < crDetails.getCount(); i++) {
						crDetails.moveToPosition(i);

						// The first pass just notes that free items exist. Their lines are printed
						// in a separate section later.
						if (crDetails.getDouble(4) > 0) {
							freeItems = 1;
						}

						// Rows whose only quantity is free are not numbered here and appear only
						// under "*Free Items".
						if (crDetails.getDouble(3) > 0) {
							itemCount = itemCount + 1;
							temp.append(String.format("%-5s",
									new Object[] { "" + itemCount  }));
							temp.append(new StringBuilder().append(
									String.format("%-43s",
											new Object[] { crDetails.getString(1) }))
									.append("\n").toString());

							// The local-language name at position 24 prints on its own indented
							// line when enabled and non-blank.
							if (BaseActivity.dbUtils.isLocNameInBtPrint()
									&& crDetails.getString(24).trim().length() > 0) {
								temp.append(String.format("%-5s",
										new Object[] { "" }));
								temp.append(new StringBuilder()
										.append(String.format("%-43s",
												new Object[] { crDetails.getString(24).trim() }))
										.append("\n").toString());
							}

							if (BaseActivity.dbUtils.isXFieldInPrint() && crDetails.getString(26).trim().length() > 0) {
								// XQty and XCount print as raw doubles in 7-wide fields, so 2
								// prints as "2.0". Zero values are left out.
								temp.append(crDetails.getDouble(27) > 0 ? String.format("%7s", new Object[] { crDetails.getDouble(27) }) : "");

								temp.append(new StringBuilder()
										.append(crDetails.getDouble(28) > 0 ? String.format("%7s", new Object[] { crDetails.getDouble(28) }) : "")
										.append("\n").toString());
							}

							// Quantity decimals follow the main unit, or the second unit when that one is used
							int noOfDecimals = crDetails.getInt(22);
							String uom = "%." + noOfDecimals + "f";
							// A line whose Unit equals the item's SecondUnit uses ALTUNOD decimals
							// instead of MUNOD. With ALTUNOD 2, a quantity of 1.5 prints as
							// "1.50". Both default to 3 when the item row is missing.
							if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
								noOfDecimals = crDetails.getInt(23);
								uom = "%." + noOfDecimals + "f";
							}
							temp.append(String.format("%7s",
									new Object[] { String.format(uom, new Object[] { crDetails.getDouble(3) }) }));
							temp.append(String.format("%6s",new Object[] { crDetails.getString(5) }));
							// The rate column shows IncRate, the tax-inclusive rate computed in
							// the query, not the stored exclusive rate.
							temp.append(String.format("%13s",new Object[] { String.format("%." + currencyNOD + "f", new Object[] { crDetails.getDouble(18) }) }));
							temp.append(String.format("%5s", new Object[] { MRApplication.decimal.format(crDetails.getDouble(10)) }));
							// The amount column shows InTotalAmt, the line total including VAT and
							// CESS.
							temp.append(new StringBuilder().append(String.format("%17s", new Object[] { String.format("%." + currencyNOD + "f", new Object[] { crDetails.getDouble(19)}) })).append("\n").toString());
						
						}

					}

					// A second pass over the same cursor lists each free quantity under its own
					// heading.
					if (freeItems == 1) {
						temp.append("*Free Items\n");
						for (int i = 0; i < crDetails.getCount(); i++) {
							crDetails.moveToPosition(i);
							if (crDetails.getDouble(4) > 0) {
								// Free lines are marked "**" instead of a serial number.
								temp.append(String.format("%-5s",new Object[] { "" + "**" + "" }));
								temp.append(new StringBuilder()
										.append(String.format("%-43s",
												new Object[] { crDetails.getString(1) }))
										.append("\n").toString());

								if (BaseActivity.dbUtils.isLocNameInBtPrint()
										&& crDetails.getString(24).trim().length() > 0) {
									temp.append(String.format("%-5s","" + ""));
									temp.append(new StringBuilder().append(String.format("%-43s",new Object[] { crDetails.getString(24).trim() }))
											.append("\n").toString());
								}

								int noOfDecimals = crDetails.getInt(22);
								String uom = "%." + noOfDecimals + "f";
								if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
									noOfDecimals = crDetails.getInt(23);
									uom = "%." + noOfDecimals
											+ "f";
								}

								// The free quantity uses the same unit-decimals rule, and the
								// rate, discount and amount columns are left blank.
								temp.append(String.format("%7s", new Object[] { String.format(uom, new Object[] { crDetails.getDouble(4) }) }));
								temp.append(String.format("%6s",new Object[] { "" }));
								temp.append(String.format("%13s",new Object[] { "" }));
								temp.append(String.format("%5s",new Object[] { "" }));
								temp.append(new StringBuilder()
										.append(String.format("%17s",
												new Object[] { "" }))
										.append("\n").toString());
							}
						}
					}
					
					temp.append(seperator);
					// All passes over the details are done, so the cursor is closed before the
					// totals are read.
					crDetails.close();

					// SUM always returns one row, so position 0 is valid even for an estimate with
					// no lines, though the sum is then null and reads as 0.
					crTotal.moveToPosition(0);
					temp.append(String.format("%-6s", new Object[] { "" }));
					temp.append(String.format("%-12s",
							new Object[] { "Sub Total" }));
					temp.append(String.format("%8s", new Object[] { ":" }));
					temp.append(String.format("%22s",
							new Object[] { String.format("%." + currencyNOD + "f",
									new Object[] { crTotal.getDouble(0) }) }) + "\n");
					// The running total starts from the inclusive subtotal, and each discount
					// ledger amount is added to it below.
					double total = crTotal.getDouble(0);
					crTotal.close();

					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						temp.append(String.format("%-6s", new Object[] { "" }));
						temp.append(String.format("%-12s",
								new Object[] { crLedger.getString(0).trim() }));
						temp.append(String.format("%8s", new Object[] { ":" }));
						temp.append(new StringBuilder()
								.append(String.format(
										"%22s",
										new Object[] { String.format("%."+ currencyNOD + "f",
												new Object[] { crLedger.getDouble(2) }) }))
								.append("\n").toString());
						// Amounts are added with their stored sign, so a negative discount lowers
						// the total.
						total = total + crLedger.getDouble(2);
					}

					// Any gap between the voucher amount and the computed total is printed as round off
					double diffbal = crMaster.getDouble(3) - total;
					// Subtotal 1002.40 with a discount of -2.00 gives 1000.40. Against a voucher
					// amount of 1000.00 the difference is -0.40, printed as Round off.
					if (diffbal != 0) {
						temp.append(String.format("%-6s", new Object[] { "" }));
						temp.append(String.format(
								"%-12s",
								new Object[] { "Round off" }));
						temp.append(String.format("%8s", new Object[] { ":" }));
						temp.append(new StringBuilder()
								.append(String.format(
										"%22s",
										new Object[] { String.format("%." + currencyNOD + "f",
												new Object[] { diffbal }) }))
								.append("\n").toString());
					}

					crLedger.close();

					temp.append(String.format("%-6s", new Object[] { "" }));
					temp.append(String.format("%-12s",
							new Object[] { "Total" }));
					// The final Total is the stored VoucherAmount, so it always agrees with the
					// saved voucher even when the lines above differ.
					temp.append(String.format(
							"%30s",
							new Object[] { String.format("%." + currencyNOD + "f",
									new Object[] { crMaster.getDouble(3) }) })
							+ "\n");
				}
				crMaster.close();
			}

			// Appends to forcheck, which was cleared at the start, so it holds only this estimate.
			forcheck.append(temp);
			temp.delete(0, temp.length());

		} catch (Exception e) {
			// Any exception shows in tvMessage and makes the method return false.
			tvMessage.setText(e.toString());
			return false;
		}


		return true;
	}

// Builds the GRN/GRV, ledger statement and ledger report text for thermal printing.
	private boolean creatGRNGRVData() {
		// Prints the GoodsReceiveNoteMaster row ID with party, item count, items, optional
		// narration and print time.
		StringBuilder sbheading = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			
			// Positions: 0 VoucherNo, 1 date, 2 time, 3 Party (MailingName when non-empty) and 4
			// Narration.
			Cursor crpartrate = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID),dbUtils.getCompanyId() });

			// Item positions: 1 ItemName, 2 Qty and 4 Unit. Qty is printed rather than the entered
			// quantity.
			Cursor crsd = db.rawQuery(
					"Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",
					new String[] { String.valueOf(ID) });
		
			if (crpartrate != null) {
				// Without a matching voucher row, nothing is appended and true is still returned.
				if (crpartrate.getCount() > 0) {
					sbheading.delete(0, sbheading.length());
					crCompany.moveToPosition(0);	
					crpartrate.moveToPosition(0);
					sbheading.append(StringUtils.center(
							crCompany.getString(3), 48)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(4), 48)
								+ "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(5), 48)
								+ "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(6), 48)
								+ "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						sbheading.append(StringUtils
								.center("PIN "+crCompany.getString(7), 48)
								+ "\n");
					}
					
				    // pkgdesc first joins positions 16 and 18, then is reset and reused for
				    // positions 8 and 9. Each join prints one centred line only when non-blank.
				    String pkgdesc="";
		        	if(crCompany.getString(16).trim().length()>0){pkgdesc=crCompany.getString(16).trim();}
		        	if(crCompany.getString(18).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(18).trim();}else{pkgdesc=crCompany.getString(18).trim();}}
		        	if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		        	pkgdesc="";
		    		if(crCompany.getString(8).trim().length()>0){pkgdesc=crCompany.getString(8).trim();}
		    		if(crCompany.getString(9).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(9).trim();}else{pkgdesc=crCompany.getString(9).trim();}}
		    		if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		            if(crCompany.getString(10).trim().length()>0){sbheading.append(StringUtils.center(crCompany.getString(10).trim(), 48)+"\n");}
		            if(crCompany.getString(12).trim().length()>0){sbheading.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN":"TRN")+" "+crCompany.getString(12).trim(), 48)+"\n");}
		         	if(permissions.EXCS==1){if(crCompany.getString(39).trim().length()>0){sbheading.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 48)+"\n");}}

					sbheading.append("\n");
					// The document title is fixed as GRN/GRV.
					sbheading
							.append(StringUtils.center("GRN/GRV", 48)
									+ "\n");

					sbheading.append(seperator);
					sbheading.append("NO." + crpartrate.getString(0) + "\n");
					sbheading.append(String.format("%-24s",
							"DATE " + crpartrate.getString(1)));
					sbheading.append(String.format("%24s",
							"TIME " + crpartrate.getString(2))
							+ "\n");

					sbheading.append(seperator);
					sbheading
							.append(String.format("%-10s", "Customer : "));
					// The party line has no EnteredName substitution, unlike the sales layouts.
					sbheading.append(crpartrate.getString(3) + "\n");
					sbheading.append(String.format("%-15s", "No Of Items : "));
					// The count is the number of detail rows, every row included.
					sbheading.append(crsd.getCount() + "\n");

					// Sln 4, ItemName 30, Qty 7 and Unit 7 make 48 columns.
					sbheading.append(String.format("%-4s", "Sln"));
					sbheading.append(String.format("%-30s", "ItemName"));
					sbheading.append(String.format("%7s", "Qty"));
					sbheading.append(String.format("%7s", "Unit") + "\n");

					sbheading.append(seperator);

					for (int i = 0; i < crsd.getCount(); i++) {
						crsd.moveToPosition(i);

						// Each item takes two lines: serial and name across 4 plus 44 columns,
						// then 34 spaces before Qty and Unit, so the numbers sit under their
						// headers.
						sbheading.append(String.format("%-4s", (i + 1) + ""));
						sbheading.append(String.format("%-44s",
								crsd.getString(1))
								+ "\n");
						sbheading.append(String.format("%34s", ""));						
						// The quantity goes through MRApplication.decimal rather than a per-unit
						// decimal count.
						sbheading.append(String.format("%7s",""+MRApplication.decimal.format(crsd.getDouble(2))));
						sbheading.append(String.format("%7s", crsd.getString(4).trim()) + "\n");

					}

					sbheading.append(seperator);
					crsd.close();
					
					// Narration needs the setting and a non-blank value.
					if(dbUtils.isNarrationInPrint()){
						if(crpartrate.getString(4).trim().length()>0){
						sbheading.append("\n");
						sbheading.append("Narration : "+crpartrate.getString(4).trim());
						}
					}

					// The print time is the device's current time, formatted with
					// MRApplication.dateFormat.
					if (dbUtils.isPrintDateInBtPrinter()) {
						sbheading.append("\n");
						sbheading
								.append("Printed on "
										+ MRApplication.dateFormat.format(Calendar
												.getInstance().getTime()) + "\n");
					}

				}
				crpartrate.close();

			}
			// Appends to the buffer cleared at the start.
			forcheck.append(sbheading);
			sbheading.delete(0, sbheading.length());
			return true;

		} catch (Exception e) {
			// Errors show in tvMessage, and the method returns false.
			tvMessage.setText(e.toString());
			return false;
		}

	}
	
	/**
	 * Like the other two builders, this one clears forcheck first, so it holds only this voucher.
	 */
	private boolean creatLSDetailsData() {
		// Prints one ledger-statement voucher from the LedgerStatementData in the DATA extra, with
		// its item and ledger rows looked up by the SERVERID extra. Its layout depends on the
		// voucher's main type.
		StringBuilder sbheading = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {			
			Cursor crsd=null,crsdledger=null;
			
			// Defaults to 0 when the extra is missing, which then matches whatever rows have
			// ServerMID 0.
			int parentid=getIntent().getIntExtra("SERVERID", 0);
			LedgerStatementData data=(LedgerStatementData) getIntent().getSerializableExtra("DATA");
			String lname=getIntent().getStringExtra("LNAME");
			// Item positions: 1 ItemName, 2 Qty, 3 Unit, 4 Rate, 5 RateUnit, 6 DiscPer and 7
			// Amount.
			crsd = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ",new String[] { String.valueOf(parentid) });	
			// Ledger positions: 0 LedgerName, 1 CrAmount and 2 DrAmount.
			crsdledger = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ",new String[] { String.valueOf(parentid) });
			// Without the DATA object, nothing is built and true is returned with forcheck empty.
			if (data != null) {
					sbheading.delete(0, sbheading.length());
					crCompany.moveToPosition(0);						
					sbheading.append(StringUtils.center(
							crCompany.getString(3), 48)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(4), 48)
								+ "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(5), 48)
								+ "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(6), 48)
								+ "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						sbheading.append(StringUtils
								.center("PIN "+crCompany.getString(7), 48)
								+ "\n");
					}
					
					String pkgdesc="";
		        	if(crCompany.getString(16).trim().length()>0){pkgdesc=crCompany.getString(16).trim();}
		        	if(crCompany.getString(18).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(18).trim();}else{pkgdesc=crCompany.getString(18).trim();}}
		        	if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		        	pkgdesc="";
		    		if(crCompany.getString(8).trim().length()>0){pkgdesc=crCompany.getString(8).trim();}
		    		if(crCompany.getString(9).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(9).trim();}else{pkgdesc=crCompany.getString(9).trim();}}
		    		if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		            if(crCompany.getString(10).trim().length()>0){sbheading.append(StringUtils.center(crCompany.getString(10).trim(), 48)+"\n");}
		            if(crCompany.getString(12).trim().length()>0){sbheading.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN":"TRN")+" "+crCompany.getString(12).trim(), 48)+"\n");}
		         	if(permissions.EXCS==1){if(crCompany.getString(39).trim().length()>0){sbheading.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 48)+"\n");}}
					sbheading.append("\n");
					// The title carries the voucher's main type in brackets, for example LEDGER
					// STATEMENT(Sales).
					sbheading.append("LEDGER STATEMENT("+data.VchTypeMain+")\n");
					sbheading.append(seperator);
					sbheading.append(String.format("%-42s", "VCH.NO : "+data.VchNo)+"\n");
					sbheading.append(String.format("%-42s", "DATE : "+data.VchDate)+"\n");		
					// The customer line prints only when the LNAME extra is non-blank.
					if(lname.trim().length()>0){sbheading.append(String.format("%-42s", "Customer : "+lname)+"\n");}
					sbheading.append(seperator);
					// Receipt, Payment and Journal vouchers print a ledger table with Ledger 20,
					// Dr 14 and Cr 14 columns. Every other type prints an item table.
					if(data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")){
					sbheading.append(String.format("%-20s", "Ledger"));
					sbheading.append(String.format("%14s", "Dr"));
					sbheading.append(String.format("%14s", "Cr")+"\n");
					}else{
						// The item table puts the name on its own line, then Qty 12, RATE 14,
						// DISC% 8 and TOTAL 14, which is 48.
						sbheading.append(String.format("%-48s", "ItemName")+"\n");
						sbheading.append(String.format("%-12s", "Qty"));
						sbheading.append(String.format("%14s", "RATE"));
						sbheading.append(String.format("%8s", "DISC%"));
						sbheading.append(String.format("%14s", "TOTAL")+"\n");	
					}
					sbheading.append(seperator);
				    
				    if(data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")){
				    	// For the three ledger-only types, each ledger prints its debit from
				    	// position 2 and its credit from position 1, and no totals follow.
				    	for (int i = 0; i < crsdledger.getCount(); i++) {
					    	crsdledger.moveToPosition(i);	
					    	sbheading.append(String.format("%-20s",crsdledger.getString(0).trim()));
					    	sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", crsdledger.getDouble(2))));
					    	sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", crsdledger.getDouble(1)))+"\n");
				    	}
				    	crsdledger.close();
				    	sbheading.append(seperator);
				    }else{
								
					// total adds up the Amount column of the items and becomes the Sub Total line.
					double total=0;
					for (int i = 0; i < crsd.getCount(); i++) {
						crsd.moveToPosition(i);
						sbheading.append(String.format("%-48s",crsd.getString(1))+"\n");			  
						// The quantity prints as a raw double with the unit appended, so 2 and
						// "Kg" give "2.0Kg".
						sbheading.append(String.format("%-12s",""+crsd.getDouble(2)+crsd.getString(3)));
						// The rate is followed by its RateUnit, so 12.5 per "Nos" gives
						// "12.50Nos".
						sbheading.append(String.format("%14s", String.format("%."+currencyNOD+"f", crsd.getDouble(4))+crsd.getString(5)));
						sbheading.append(String.format("%8s", ""+crsd.getDouble(6)));
						sbheading.append(String.format("%14s", String.format("%."+currencyNOD+"f", crsd.getDouble(7)))+"\n");
					    total+=crsd.getDouble(7);
					}
					crsd.close();
					sbheading.append(seperator);
					
					double gross=total;
					
					//Gross Value
					sbheading.append(String.format("%-20s", "Sub Total"));
					sbheading.append(String.format("%10s", ":"));
					sbheading.append(String.format("%18s", String.format("%."+currencyNOD+"f", gross))+"\n");
					
					
					// Each ledger line uses CrAmount unless it is zero, then DrAmount. Cr 0 with
					// Dr 15 prints 15.00.
					for (int i = 0; i < crsdledger.getCount(); i++) {
				    	crsdledger.moveToPosition(i);	
				    	sbheading.append(String.format("%-20s",crsdledger.getString(0)));
						sbheading.append(String.format("%10s", ":"));
						double amount=crsdledger.getDouble(1)==0?crsdledger.getDouble(2):crsdledger.getDouble(1);
				    	sbheading.append(String.format("%18s",String.format("%."+currencyNOD+"f", amount))+"\n");
				    
				    }
				    
				    sbheading.append(String.format("%-20s", "Total"));
					sbheading.append(String.format("%10s", ":"));
					// The Total follows the same rule on the voucher's own amounts, so it reflects
					// the stored voucher value, not the lines above.
					sbheading.append(String.format("%18s",String.format("%."+currencyNOD+"f", data.CrAmount==0?data.DrAmount:data.CrAmount))+"\n");
				    
					crsdledger.close();
				  }
		
					// The narration comes from the DATA object and needs no print setting, only a
					// non-blank value.
					if(data.Narration.trim().length()>0){sbheading.append("\n");sbheading.append("Narration : "+data.Narration.trim()+"\n");}


			}
			forcheck.append(sbheading);
			sbheading.delete(0, sbheading.length());
			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

	}
	/**
	 * Prints a ledger statement for a date range. Entries come from LedgerStatementMaster, while
	 * balances and totals are taken from Intent extras computed by the caller.
	 */
	private boolean creatLSReportData() {
		StringBuilder sbheading = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			
			Cursor crBalance=null,crLSReportData=null;			
			
			// FILTER is matched as a substring of VchNo or VchType in the entries query.
			String filter=getIntent().getStringExtra("FILTER");
			String LNAME=getIntent().getStringExtra("LNAME");
			String STRFROMDATE=getIntent().getStringExtra("FROMDATE");
        	String STRTODATE=getIntent().getStringExtra("TODATE");
			// Opening, closing and current totals come from the caller and are not recomputed from
			// the rows printed here.
			double Openingbal=getIntent().getDoubleExtra("OPENINGBAL", 0);
			double curentbal=getIntent().getDoubleExtra("CURRENTBAL", 0);
			double Clogingbal=getIntent().getDoubleExtra("CLOSINGBAL", 0);
			double CRTotal=getIntent().getDoubleExtra("CRTOTAL", 0);
			double DRTotal=getIntent().getDoubleExtra("DRTOTAL", 0);
			
			// Selecting three bound parameters always yields exactly one row, so the header and
			// body below run whenever this query succeeds.
			crBalance=db.rawQuery("Select ?,?,?",new String[] { LNAME, STRFROMDATE, STRTODATE });

			// Entries between the two dates for this company whose number or type contains the
			// filter, oldest first. Positions: 4 VchDate, 5 VchType, 6 VchNo, 7 Dr, 8 Cr and 13
			// RunningBalance.
			crLSReportData = db
					.rawQuery(
							"SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",
							new String[] { STRFROMDATE, STRTODATE,
									dbUtils.getCompanyId(),"%"+filter+"%","%"+filter+"%" });		
			
			if (crBalance != null) {
				if (crBalance.getCount() > 0) {
					sbheading.delete(0, sbheading.length());
					crCompany.moveToPosition(0);	
					crBalance.moveToPosition(0);						
					sbheading.append(StringUtils.center(
							crCompany.getString(3), 48)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(4), 48)
								+ "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(5), 48)
								+ "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(6), 48)
								+ "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						sbheading.append(StringUtils
								.center("PIN "+crCompany.getString(7), 48)
								+ "\n");
					}
					
					String pkgdesc="";
		        	if(crCompany.getString(16).trim().length()>0){pkgdesc=crCompany.getString(16).trim();}
		        	if(crCompany.getString(18).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(18).trim();}else{pkgdesc=crCompany.getString(18).trim();}}
		        	if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		        	pkgdesc="";
		    		if(crCompany.getString(8).trim().length()>0){pkgdesc=crCompany.getString(8).trim();}
		    		if(crCompany.getString(9).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(9).trim();}else{pkgdesc=crCompany.getString(9).trim();}}
		    		if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		            if(crCompany.getString(10).trim().length()>0){sbheading.append(StringUtils.center(crCompany.getString(10).trim(), 48)+"\n");}
		            if(crCompany.getString(12).trim().length()>0){sbheading.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN":"TRN")+" "+crCompany.getString(12).trim(), 48)+"\n");}
		         	if(permissions.EXCS==1){if(crCompany.getString(39).trim().length()>0){sbheading.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 48)+"\n");}}

					sbheading.append("\n");
					sbheading
							.append(StringUtils.center("LEDGER STATEMENT", 48)
									+ "\n");

					sbheading.append(seperator);					
					// The range line shows the two date strings exactly as passed in.
					sbheading.append(String.format("%-48s", "DATE : "+STRFROMDATE+" to "+STRTODATE)+"\n");
					if(LNAME.trim().length()>0){sbheading.append(String.format("%-48s", "LNAME : "+LNAME)+"\n");}
					sbheading.append(seperator);
					// Each entry takes two lines: Sln 4, date 12, type 12 and number 20, then 4
					// spaces, Dr 14, Cr 14 and closing balance 16.
					sbheading.append(String.format("%-4s", "Sln"));
					sbheading.append(String.format("%-12s", "Vch.Date"));
					sbheading.append(String.format("%-12s", "Vch.Type"));
					sbheading.append(String.format("%-20s", "Vch.No")+"\n");
					sbheading.append(String.format("%-4s", ""));
					sbheading.append(String.format("%14s", "Dr"));
					sbheading.append(String.format("%14s", "Cr"));
					sbheading.append(String.format("%16s", "CL.Bal")+"\n");	
					sbheading.append(seperator);
					
				    for (int i = 0; i < crLSReportData.getCount(); i++) {
				    	crLSReportData.moveToPosition(i);
						sbheading.append(String.format("%-4s", (i + 1) + ""));
						// Keeps only the text before the first space, so a stored date-time prints
						// as its date part.
						sbheading.append(String.format("%-12s", crLSReportData.getString(4).split(" ")[0]));
						sbheading.append(String.format("%-12s",crLSReportData.getString(5)));
						sbheading.append(String.format("%-20s",crLSReportData.getString(6))+"\n");				        
						sbheading.append(String.format("%-4s", ""));
						sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", crLSReportData.getDouble(7))));
						sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", crLSReportData.getDouble(8))));
					    // The closing-balance column shows the stored RunningBalance of each
					    // entry.
					    sbheading.append(String.format("%16s",String.format("%."+currencyNOD+"f", crLSReportData.getDouble(13)))+"\n");				    
				    }
				    sbheading.append(seperator);
				    
					sbheading.append(String.format("%-20s", "Total"));
					sbheading.append(String.format("%14s", "Dr"));
					sbheading.append(String.format("%14s", "Cr")+"\n");	
					sbheading.append(seperator);
				    
				   
				    // A negative opening balance goes in the Dr column and any other value in the
				    // Cr column, with its sign kept. -250 prints "-250.00" under Dr.
				    sbheading.append(String.format("%-20s", "Opening Balance"));
				    if(Openingbal<0){
				    sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", Openingbal)));
					sbheading.append(String.format("%14s","")+"\n");
				    }
				    else{
				    	sbheading.append(String.format("%14s",""));
					    sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", Openingbal))+"\n");
				    }
				    
				    // The current totals print debit then credit, as passed in.
				    sbheading.append(String.format("%-20s", "Current Total"));
					sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", DRTotal)));
					sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", CRTotal))+"\n");
				    
					sbheading.append(String.format("%-18s", "Closing Balance"));
					  // The closing balance uses the same sign rule as the opening balance:
					  // negative values go to the Dr side.
					  if(Clogingbal<0){
					    sbheading.append(String.format("%20s",String.format("%."+currencyNOD+"f", Clogingbal)));
						sbheading.append(String.format("%14s","")+"\n");
					    }
					    else{
					    	sbheading.append(String.format("%14s",""));
						    sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f",Clogingbal))+"\n");
					    }

				}
				crBalance.close();

			}
			forcheck.append(sbheading);
			sbheading.delete(0, sbheading.length());
			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

	}


    private boolean creatOrderReportData() {
        // Prints sales orders for a date range and the current user, with a count and total row
        // and then one entry per order, newest first.
        StringBuilder report = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String MODE = getIntent().getStringExtra("FILTER");
            int XREQEST = getIntent().getIntExtra("XREQUEST", 0);
            int LEDGERID = getIntent().getIntExtra("LID", 0);
            String LEDGERNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");
            String PARTY = "";
            // XREQUEST 1 narrows the list to one party, by PartyID when LID is above 0 and
            // otherwise by the exact Party name.
            if (XREQEST == 1) {
                // The id is an int, so joining it straight into the SQL gives text such as " AND
                // PartyID=12 ".
                if (LEDGERID > 0)
                    PARTY = " AND PartyID=" + LEDGERID + " ";
                else
                    // quotes doubled so the name stays inside the SQL literal
                    PARTY = " AND Party='" + String.valueOf(LEDGERNAME).replace("'", "''") + "' AND (VoucherNo like '%"
                            + "" + "%' OR Party like '%" + ""
                            + "%') ";
            } else {
                // Both LIKE patterns come out as '%%', which match any non-null VoucherNo or
                // Party, so this clause only needs those columns to be non-null.
                PARTY = " AND (VoucherNo like '%" + "" + "%' OR Party like '%"
                        + "" + "%') ";
            }
            String GODWON = " ";
            // With GSW set, rows are limited to the godown from dbUtils.getGodown(), compared
            // case-insensitively. Otherwise GODWON is a single space and adds nothing to the
            // query.
            if (permissions.GSW==1)
                GODWON = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            switch (MODE) {
                case "CASH":
                    break;
                case "CREDIT":
                    break;
            }
            // Mode is the literal '' in this query, so the Mode cells in the listing always print
            // blank.
            Cursor crMaster = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster " + "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + PARTY + "" + GODWON + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // SUM(1) counts the matching orders. With no rows both sums are null, but this total
            // is read only when orders exist.
            Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster " + "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + PARTY + "" + GODWON + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + PARTY + "" + GODWON + " ORDER BY _id desc) GROUP BY Unit", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()}).close();
            // With no orders in range, no header or body is built and true is returned with
            // forcheck empty.
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    report.delete(0, report.length());
                    crCompany.moveToPosition(0);
                    // The same conditional company header as the other builders, read from the
                    // shared cursor.
                    report.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        report.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    String res = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        res = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if (res.trim().length() > 0)
                            res += "," + crCompany.getString(18).trim();
                        else
                            res = crCompany.getString(18).trim();

                    if (res.trim().length() > 0)
                        report.append(StringUtils.center(res, 48) + "\n");

                    res = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        res = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0)
                        if (res.trim().length() > 0)
                            res += "," + crCompany.getString(9).trim();
                        else
                            res = crCompany.getString(9).trim();

                    if (res.trim().length() > 0)
                        report.append(StringUtils.center(res, 48) + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        report.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        report.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    report.append("\n");
                    // The MODE line prints the FILTER extra as given, even though this query does
                    // not filter on it.
                    report.append(StringUtils.center("ORDER REPORT", 48) + "\n");
                    report.append(seperator);
                    report.append("Godown : " + dbUtils.getGodown() + "\n");
                    report.append("MODE : " + MODE + "\n");
                    report.append(String.format("%-42s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");

                    // The ledger line appears only when LNAME is non-blank.
                    if (LEDGERNAME.trim().length() > 0)
                        report.append(String.format("%-42s", "LNAME : " + LEDGERNAME) + "\n");

                    // Particulars 15, Count 10 and Amount 17 after a 6-space indent fill 48
                    // columns.
                    report.append(String.format("%-6s", ""));
                    report.append(String.format("%-15s", "Particulars"));
                    report.append(String.format("%10s", "Count"));
                    report.append(String.format("%17s", "Amount") + '\n');
                    // The aggregate has a single row, which carries the count and the total
                    // amount.
                    crTotal.moveToPosition(0);
                    report.append(String.format("%-6s", ""));
                    report.append(String.format("%-15s", "Total"));
                    report.append(String.format("%10s", crTotal.getString(1)));
                    report.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + '\n');
                    crTotal.moveToPosition(1);
                    report.append(seperator);
                    // With a single-party report, the first line of each entry shows only Mode,
                    // because the party is already fixed. Otherwise Party takes 40 columns and
                    // Mode 8.
                    if (XREQEST == 1)
                        report.append(String.format("%-42s", "Mode") + '\n');
                    else {
                        report.append(String.format("%-40s", "Party"));
                        report.append(String.format("%8s", "Mode") + '\n');
                    }

                    // The second line of each entry is DATE 12, VchNo 21 and Amount 15.
                    report.append(String.format("%-12s", "DATE"));
                    report.append(String.format("%-21s", "VchNo"));
                    report.append(String.format("%15s", "Amount") + '\n');
                    report.append(seperator);
                    for (int i = 0; i < crMaster.getCount(); i++) {
                        crMaster.moveToPosition(i);
                        if (XREQEST == 1)
                            report.append(String.format("%-42s", crMaster.getString(7).trim()) + '\n');
                        else {
                            report.append(String.format("%-40s", crMaster.getString(4).trim()));
                            report.append(String.format("%8s", crMaster.getString(7).trim()) + '\n');
                        }

                        report.append(String.format("%-12s", crMaster.getString(2).trim()));
                        report.append(String.format("%-21s", crMaster.getString(3).trim()));
                        report.append(String.format("%15s", String.format("%." + currencyNOD + "f", crMaster.getDouble(5))) + '\n');

                    }

                    report.append(seperator);

                }
                crMaster.close();
            }
            // crTotal was opened before the count check, so it is closed here whether or not any
            // orders were found.
            crTotal.close();
            forcheck.append(report);
            report.delete(0, report.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatPettyExpenseData() {
        // Prints the PettyExpenseMaster row ID and its detail lines, with a full company header
        // or, for estimates, the optional second company name.
        StringBuilder report = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            // The master is looked up by _id alone. Positions: 0 VoucherNo, 1 date, 2 time, 3
            // ExpenseAmount and 4 Status.
            Cursor crMaster = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            // Detail positions: 0 Particulars, 1 Amount, 2 MeterReading, 3 FuelQty and 4 Remarks.
            Cursor crChild = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    report.delete(0, report.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // For an estimate, the full company header is replaced by the single
                    // dbUtils.getCompanyName2() line, or by nothing when that is empty.
                    if (!isEstimate) {
                        report.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                        if (crCompany.getString(4).trim().length() > 0)
                            report.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                        if (crCompany.getString(5).trim().length() > 0)
                            report.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                        if (crCompany.getString(6).trim().length() > 0)
                            report.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                        if (crCompany.getString(7).trim().length() > 0)
                            report.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                        String res = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            res = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0)
                            if (res.trim().length() > 0)
                                res += "," + crCompany.getString(18).trim();
                            else
                                res = crCompany.getString(18).trim();

                        if (res.trim().length() > 0)
                            report.append(StringUtils.center(res, 48) + "\n");

                        res = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            res = crCompany.getString(8).trim();

                        if (crCompany.getString(9).trim().length() > 0)
                            if (res.trim().length() > 0)
                                res += "," + crCompany.getString(9).trim();
                            else
                                res = crCompany.getString(9).trim();

                        if (res.trim().length() > 0)
                            report.append(StringUtils.center(res, 48) + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            report.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                        if (crCompany.getString(12).trim().length() > 0)
                            report.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                            report.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                        report.append("\n");
                    } else if(dbUtils.getCompanyName2().length()>0){
                        report.append(StringUtils.center(dbUtils.getCompanyName2(), 48) + "\n");
                    }

                    // The title line prints in both header variants.
                    report.append(StringUtils.center("PETTY EXPENSE", 48) + "\n");
                    report.append(seperator);

                    report.append("NO." + crMaster.getString(0) + "\n");

                    report.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    report.append(String.format("%24s", "TIME " + crMaster.getString(2)) + '\n');
                    report.append(seperator);
                    // Particulars 24, then F.Qty, Mtr.Read and Amount at 8 each, 48 columns.
                    report.append(String.format("%-24s", "Particulars"));
                    report.append(String.format("%8s", "F.Qty"));
                    report.append(String.format("%8s", "Mtr.Read"));
                    report.append(String.format("%8s", "Amount") + '\n');
                    report.append(seperator);
                    if (crChild != null) {
                        for (int i = 0; i < crChild.getCount(); i++) {
                            crChild.moveToPosition(i);
                            report.append(String.format("%-24s", crChild.getString(0)));
                            // Fuel quantity and meter reading print as raw doubles right-aligned
                            // in 8, so 3 prints as "3.0".
                            report.append(String.format("%8s", crChild.getDouble(3)));
                            report.append(String.format("%8s", crChild.getDouble(2)));

                            report.append(String.format("%8s", String.format("%." + currencyNOD + "f", crChild.getDouble(1))) + '\n');

                        }
                        crChild.close();
                        report.append(seperator);
                    }
                    report.append(String.format("%-12s", "Amount"));
                    // The closing Amount is the master's ExpenseAmount, not a sum of the lines: 12
                    // plus 36 columns.
                    report.append(String.format("%36s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + '\n');
                    // The print timestamp is added only when dbUtils.isPrintDateInBtPrinter() is true.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        report.append("\n");
                        report.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            // forcheck was cleared at the start, so it holds only this voucher.
            forcheck.append(report);
            report.delete(0, report.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatPettyExpenseReportData() {
        // Prints petty expenses for a date range and the current user, listing each voucher with
        // its detail lines and the voucher total, then the count and grand total.
        StringBuilder report = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            String MODE = getIntent().getStringExtra("FILTER");
            int XREQEST = getIntent().getIntExtra("XREQUEST", 0);
            int LEDGERID = getIntent().getIntExtra("LID", 0);
            String LEDGERNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            String GODWON = " ";
            // With GSW equal to 1, only the current godown's vouchers are included. Quotes in the
            // godown name are doubled so the SQL literal stays intact.
            if (permissions.GSW==1)
                GODWON = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";

            // details holds each voucher's lines as a JSON array
            String sql = "SELECT pm._id,pm._id as ID," +
                    "STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo," +
                    "pm.ExpenseAmount,pm.Status,ifnull(pd.details,'[]') as details FROM PettyExpenseMaster pm " +
                    "LEFT JOIN " +
                    "(SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM " +
                    "(SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  " +
                    "as jsonObj FROM PettyExpenseDetails GROUP By VchID) a " +
                    "GROUP BY a.VchID) pd " +
                    "ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + GODWON + " ORDER BY _id desc";

            // Each row's details column is a JSON array built in SQL. Backslashes and double
            // quotes in Particulars are escaped so Gson can parse it. A voucher without details
            // gets '[]'. For example, Fuel, 50, 120, 3 becomes
            // [{"Particulars":"Fuel","Amount":50,"MeterReading":120,"FuelQty":3}].
            Cursor crMaster = db.rawQuery(sql, new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // Count and sum of ExpenseAmount under the same date, company, user and godown
            // conditions.
            String totalSql = "SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm " +
                    " " + "WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + GODWON;
            Cursor crTotal = db.rawQuery(totalSql, new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if (crMaster != null) {
                // With no vouchers in range, nothing is built and the method returns true.
                if (crMaster.getCount() > 0) {
                    report.delete(0, report.length());
                    crCompany.moveToPosition(0);
                    report.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        report.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    String res = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        res = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if (res.trim().length() > 0)
                            res += "," + crCompany.getString(18).trim();
                        else
                            res = crCompany.getString(18).trim();

                    if (res.trim().length() > 0)
                        report.append(StringUtils.center(res, 48) + "\n");

                    res = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        res = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0)
                        if (res.trim().length() > 0)
                            res += "," + crCompany.getString(9).trim();
                        else
                            res = crCompany.getString(9).trim();

                    if (res.trim().length() > 0)
                        report.append(StringUtils.center(res, 48) + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        report.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        report.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    report.append("\n");
                    report.append(StringUtils.center("PETTY EXPENSE REPORT", 48) + "\n");
                    report.append(seperator);
                    report.append("Godown : " + dbUtils.getGodown() + "\n");
                    report.append("MODE : " + MODE + "\n");
                    report.append(String.format("%-42s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    report.append(seperator);

                    // The listing columns are DATE, VchNo and Amount at 16 each.
                    report.append(String.format("%-16s", "DATE"));
                    report.append(String.format("%-16s", "VchNo"));
                    report.append(String.format("%16s", "Amount") + '\n');
                    report.append(seperator);
                    for (int i = 0; i < crMaster.getCount(); i++) {
                        crMaster.moveToPosition(i);

                        Gson js = new Gson();

                        // Gson turns the JSON text into a list of
                        // PettyExpenseData.PettyExpenseDetails. An empty array gives an empty
                        // list, so only the voucher total prints.
                        ArrayList<PettyExpenseData.PettyExpenseDetails> details = (ArrayList<PettyExpenseData.PettyExpenseDetails>)
                                js.fromJson(crMaster.getString(6),
                                        new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                                        }.getType());


                        // Date and voucher number share the first line of each voucher.
                        report.append(String.format("%-16s", crMaster.getString(2).trim()));
                        report.append(String.format("%-16s", crMaster.getString(3).trim()) + '\n');
                        for (int j=0; j<details.size();j++) {
                            report.append(String.format("%-16s","" ));
                            // Each detail line skips 16 columns, then prints Particulars and
                            // Amount in 16 columns each.
                            report.append(String.format("%-16s", details.get(j).Particulars.trim()));
                            report.append(String.format("%16s", String.format("%." + currencyNOD + "f", details.get(j).Amount)) + '\n');
                        }

                        // Puts a short "=" rule at the right edge, above the voucher total.
                        report.append(String.format("%48s", Utils.getSeperatorline("=", 10) ));
                        report.append(String.format("%-32s", ""));
                        // The voucher total is ExpenseAmount from the master row, not the sum of
                        // the parsed lines.
                        report.append(String.format("%16s", String.format("%." + currencyNOD + "f", crMaster.getDouble(4))) + '\n');
                        report.append(seperator);
                    }
                    if (crTotal != null) {
                        // The aggregate query returns one row, so this loop prints the count and
                        // total once.
                        for (int i = 0; i < crTotal.getCount(); i++) {
                            crTotal.moveToPosition(i);
                            report.append("Total Expense =" + crTotal.getInt(1) + "\n");
                            report.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", crTotal.getDouble(0)) + "\n");
                        }
                        crTotal.close();
                        report.append(seperator);
                    }
                }
                crMaster.close();
            }
            forcheck.append(report);
            report.delete(0, report.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatPhysicalStockData() {
        // Prints the PhysicalStockMaster row ID with its godown and item quantities.
        StringBuilder buff = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        Cursor crItems;
        Cursor cr;
        try {

            // Positions: 0 VoucherNo, 1 date, 2 time, 3 fromGodown and 4 Narration.
            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Item positions: 1 ItemName, 2 Qty and 4 Unit.
            crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    buff.delete(0, buff.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    buff.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        buff.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");


                    // Contact joins positions 16 and 18 with a comma. Contact1 does the same for 8
                    // and 9, and each prints only when non-blank.
                    String Contact = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        Contact = crCompany.getString(16).trim();

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Contact.trim().length() > 0) {
                            Contact = Contact + "," + crCompany.getString(18).trim();
                        } else {
                            Contact = crCompany.getString(18).trim();
                        }

                    }

                    if (Contact.trim().length() > 0)
                        buff.append(StringUtils.center(Contact, 48) + "\n");


                    String Contact1 = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        Contact1 = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Contact1.trim().length() > 0) {
                            Contact1 = Contact1 + "," + crCompany.getString(9).trim();
                        } else {
                            Contact1 = crCompany.getString(9).trim();
                        }

                    }

                    if (Contact1.trim().length() > 0)
                        buff.append(StringUtils.center(Contact1, 48) + "\n");


                    //E-Mail
                    if (crCompany.getString(10).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    //GSTNO/TRN
                    if (crCompany.getString(12).trim().length() > 0)
                        buff.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");


                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            buff.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    buff.append("\n");
                    buff.append(StringUtils.center("PHYSICAL STOCK", 48) + "\n");
                    buff.append(seperator);
                    buff.append("NO." + cr.getString(0) + "\n");
                    buff.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    buff.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    buff.append(seperator);
                    // The godown line shows fromGodown from position 3.
                    buff.append(String.format("%-10s", "Godwon : "));
                    buff.append(cr.getString(3) + "\n");
                    buff.append(String.format("%-15s", "No Of Items : "));
                    // The count is the number of detail rows, printed before the items.
                    buff.append(crItems.getCount() + "\n");
                    buff.append(String.format("%-4s", "Sln"));
                    buff.append(String.format("%-30s", "ItemName"));
                    buff.append(String.format("%7s", "Qty"));
                    buff.append(String.format("%7s", "Unit") + "\n");
                    buff.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        buff.append(String.format("%-4s", "" + (i + 1)));
                        // Each item prints its serial and name first, then a second line with 34
                        // spaces of indent and Qty and Unit at 7 each.
                        buff.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        buff.append(String.format("%34s", ""));
                        // Qty (position 2) is printed rather than EQty, through
                        // MRApplication.decimal.
                        buff.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        buff.append(String.format("%7s", crItems.getString(4).trim()) + "\n");

                    }
                    buff.append(seperator);

                    crItems.close();


                    // Narration is printed only when dbUtils.isNarrationInPrint() is true and the narration is
                    // non-blank.
                    if (dbUtils.isNarrationInPrint()) {
                        if (cr.getString(4).trim().length() > 0) {
                            buff.append("\n");
                            buff.append("Narration : " + cr.getString(4).trim());
                        }
                    }


                    // The print timestamp is added only when dbUtils.isPrintDateInBtPrinter() is true.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        buff.append("\n");
                        buff.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cr.close();
            }
            forcheck.append(buff);
            buff.delete(0, buff.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;

        }
        return true;
    }

    /**
     * Appends the production voucher for ID to forcheck using the same 48-column layout. Like
     * creatPhysicalStockData, forcheck is cleared first, so it holds only this voucher.
     */
    private boolean creatProductionData() {
        StringBuilder buff = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        Cursor crItems;
        Cursor crbyProduct;
        Cursor cr;
        try {
            // Master positions: 3 Godown, 5 PRDItemName, 8 PRDQty, 9 PRDUnit, 10 BOMName, 13 to 15
            // first, second and third unit, 16 to 18 their decimal counts, 19 EffectiveCost, 20
            // AdditionalCost, 21 TotalProductionCost and 22 Narration.
            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Component lines are the rows whose BOMItemType is exactly 'Component'.
            crItems = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            // Every other BOM item type goes to this cursor and is printed under
            // By_Products/Scraps.
            crbyProduct = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});
            if (cr != null) {

                // Without a master row, nothing is built and the method returns true.
                if (cr.getCount() > 0) {
                    buff.delete(0, buff.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    crCompany.moveToPosition(0);
                    buff.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        buff.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    String Contact = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        Contact = crCompany.getString(16).trim();

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Contact.trim().length() > 0) {
                            Contact = Contact + "," + crCompany.getString(18).trim();
                        } else {
                            Contact = crCompany.getString(18).trim();
                        }

                    }

                    if (Contact.trim().length() > 0)
                        buff.append(StringUtils.center(Contact, 48) + "\n");


                    String Contact1 = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        Contact1 = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Contact1.trim().length() > 0) {
                            Contact1 = Contact1 + "," + crCompany.getString(9).trim();
                        } else {
                            Contact1 = crCompany.getString(9).trim();
                        }

                    }

                    if (Contact1.trim().length() > 0)
                        buff.append(StringUtils.center(Contact1, 48) + "\n");

                    //E-Mail
                    if (crCompany.getString(10).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    //GSTNO/TRN
                    if (crCompany.getString(12).trim().length() > 0)
                        buff.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");


                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            buff.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    buff.append("\n");
                    buff.append(StringUtils.center("PRODUCTION", 48) + "\n");
                    buff.append(seperator);
                    buff.append("NO." + cr.getString(0) + "\n");
                    buff.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    buff.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    buff.append(seperator);
                    buff.append(String.format("%-10s", "Godown : "));
                    buff.append(cr.getString(3) + "\n");
                    // A label longer than its 10-column width is not cut, so "Item Name : " prints
                    // in full, followed by the value.
                    buff.append(String.format("%-10s", "Item Name : "));
                    buff.append(cr.getString(5) + "\n");
                    buff.append(String.format("%-10s", "BOM : "));
                    buff.append(cr.getString(10) + "\n");
                    buff.append(String.format("%-10s", "PRD QTY : "));
                    // decimal places of the unit the quantity is given in
                    int NOD;
                    // PRDUnit matching FirstUnit uses MUNOD, matching SecondUnit uses ALTUNOD, and
                    // anything else uses TUNOD. With PRDUnit equal to SecondUnit and ALTUNOD 2, a
                    // quantity of 12 prints "12.00".
                    if (cr.getString(9).trim().equals(cr.getString(13))) {
                        NOD = cr.getInt(16);
                    } else if (cr.getString(9).trim().equals(cr.getString(14))) {
                        NOD = cr.getInt(17);
                    } else {
                        NOD = cr.getInt(18);
                    }
                    buff.append(String.format("%." + NOD + "f", cr.getDouble(8)) + "\n");
                    buff.append(seperator);
                    // Item Name 10, %Cost 7, Qty 9, Rate 9 and Total 13 make 48 columns.
                    buff.append(String.format("%-10s", "Item Name"));
                    buff.append(String.format("%-7s", "%Cost"));
                    buff.append(String.format("%9s", "Qty"));
                    buff.append(String.format("%9s", "Rate"));
                    buff.append(String.format("%13s", "Total") + "\n");
                    buff.append(seperator);
                    buff.append("Components" + "\n");
                    buff.append(seperator);


                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        // Each component takes its own name line, then 17 spaces cover the Item
                        // Name and %Cost columns before the numbers.
                        buff.append(String.format("%-48s", crItems.getString(0)) + "\n");
                        buff.append(String.format("%-17s", ""));

                        // Component quantities pick their decimals with the same first, second or
                        // third unit rule, using positions 6 to 11 of the detail row.
                        if (crItems.getString(2).trim().equals(crItems.getString(6))) {
                            NOD = crItems.getInt(9);
                        } else if (crItems.getString(2).trim().equals(crItems.getString(7))) {
                            NOD = crItems.getInt(10);
                        } else {
                            NOD = crItems.getInt(11);
                        }
                        buff.append(String.format("%9s", String.format("%." + NOD + "f", crItems.getDouble(1))));
                        // Rate is BOMItemRate and Total is TotalAMT, both in currency decimals.
                        buff.append(String.format("%9s", String.format("%." + currencyNOD + "f", crItems.getDouble(3))));
                        buff.append(String.format("%13s", String.format("%." + currencyNOD + "f", crItems.getDouble(5))) + "\n");
                    }
                    buff.append(seperator);
                    buff.append("By_Products/Scraps" + "\n");
                    buff.append(seperator);
                    for (int i = 0; i < crbyProduct.getCount(); i++) {
                        crbyProduct.moveToPosition(i);
                        buff.append(String.format("%-48s", crbyProduct.getString(0)) + "\n");
                        buff.append(String.format("%-10s", ""));
                        // For by-products, the %Cost column shows UnitRate (position 12) through
                        // MRApplication.decimal.
                        buff.append(String.format("%-7s", MRApplication.decimal.format(crbyProduct.getDouble(12))));
                        if (crbyProduct.getString(2).trim().equals(crbyProduct.getString(6))) {
                            NOD = crbyProduct.getInt(9);
                        } else if (crbyProduct.getString(2).trim().equals(crbyProduct.getString(7))) {
                            NOD = crbyProduct.getInt(10);
                        } else {
                            NOD = crbyProduct.getInt(11);
                        }
                        buff.append(String.format("%9s", String.format("%." + NOD + "f", crbyProduct.getDouble(1))));
                        buff.append(String.format("%9s", String.format("%." + currencyNOD + "f", crbyProduct.getDouble(3))));
                        buff.append(String.format("%13s", String.format("%." + currencyNOD + "f", crbyProduct.getDouble(5))) + "\n");
                    }
                    buff.append(seperator);
                    buff.append(String.format("%-20s", "Total Add.Cost"));
                    // Additional cost comes from position 20 and effective cost from 19. A blank
                    // line then separates them from the production total.
                    buff.append(String.format("%27s", String.format("%." + currencyNOD + "f", cr.getDouble(20))) + "\n");

                    buff.append(String.format("%-20s", "Total Eff.Cost"));
                    buff.append(String.format("%27s", String.format("%." + currencyNOD + "f", cr.getDouble(19))) + "\n\n");

                    buff.append(String.format("%-20s", "Total Production Cost"));
                    // The total production cost at position 21 is also the numerator of the
                    // per-item rate on the next line.
                    buff.append(String.format("%27s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                    buff.append(String.format("%-20s", "Rate.Item"));
                    // Rate per item is total production cost divided by PRD QTY, then passed to
                    // dbUtils.roundValue with currencyNOD, e.g. 500 / 4 gives "125.00/" followed by the
                    // unit. A PRD QTY of zero gives Infinity or NaN in double arithmetic rather
                    // than an exception.
                    buff.append(String.format("%27s", String.format("%." + currencyNOD + "f", dbUtils.roundValue((cr.getDouble(21) / cr.getDouble(8)), currencyNOD)) + "/" + cr.getString(9).trim()) + "\n");

                    buff.append(seperator);
                    // Both detail cursors are closed once their sections are written.
                    crItems.close();
                    crbyProduct.close();

                    if (dbUtils.isNarrationInPrint()) {
                        // The narration is at position 22 and prints only with the setting on and
                        // a non-blank value.
                        if (cr.getString(22).trim().length() > 0) {
                            buff.append("\n");
                            buff.append("Narration : " + cr.getString(22).trim() + "\n");
                        }
                    }


                    if (dbUtils.isPrintDateInBtPrinter()) {
                        buff.append("\n");
                        buff.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            forcheck.append(buff);
            buff.delete(0, buff.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;

        }
        return true;
    }


    private boolean creatReceiptData() {
        // Prints the ReceiptMaster row ID with party, payment details, optional discount, bill
        // references, outstanding balances, narration and signature block.
        String strPo, strOr;
        Cursor cr, cr2;
        StringBuilder receiptData = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Mode (position 13) is 'Cash' when RMode is Cash and otherwise the Account name. The
            // cheque fields at 15 to 18, Narration at 19, Discount at 20 and ReceivedAmt at 21 are
            // read below.
            strPo = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?";
            cr = db.rawQuery(strPo, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            if (cr != null) {
                // Without a receipt row, nothing is built and true is returned.
                if (cr.getCount() > 0) {
                    receiptData.delete(0, receiptData.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    // Estimates drop the full company header. When the second company name is set,
                    // they print that single line instead.
                    if (!isEstimate) {
                        receiptData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                        if (crCompany.getString(4).trim().length() > 0) {
                            receiptData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            receiptData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            receiptData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            receiptData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                        }
                        strOr = "";
                        if (crCompany.getString(16).trim().length() > 0) {
                            strOr = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (strOr.trim().length() > 0) {
                                strOr = strOr + "," + crCompany.getString(18).trim();
                            } else {
                                strOr = crCompany.getString(18).trim();
                            }
                        }
                        if (strOr.trim().length() > 0) {
                            receiptData.append(StringUtils.center(strOr, 48) + "\n");
                        }
                        strOr = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            strOr = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (strOr.trim().length() > 0) {
                                strOr = strOr + "," + crCompany.getString(9).trim();
                            } else {
                                strOr = crCompany.getString(9).trim();
                            }
                        }
                        if (strOr.trim().length() > 0) {
                            receiptData.append(StringUtils.center(strOr, 48) + "\n");
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            receiptData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            receiptData.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                        }
                        if(permissions.EXCS==1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                receiptData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                            }
                        }
                        receiptData.append("\n");
                    } else {
                        if (dbUtils.getCompanyName2().length() > 0) {
                            receiptData.append(StringUtils.center(dbUtils.getCompanyName2(), 48) + "\n");
                        }
                    }
                    // The RECEIPT title prints in both header variants.
                    receiptData.append(StringUtils.center("RECEIPT", 48) + "\n");
                    receiptData.append(seperator);
                    receiptData.append("NO." + cr.getString(0) + "\n");
                    receiptData.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    receiptData.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    receiptData.append(seperator);
                    receiptData.append(String.format("%-10s", "Customer : "));
                    receiptData.append(cr.getString(5) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        receiptData.append(String.format("%-10s", ""));
                        receiptData.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        receiptData.append(String.format("%-10s", ""));
                        receiptData.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        receiptData.append(String.format("%-10s", ""));
                        receiptData.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        receiptData.append(String.format("%-10s", (permissions.gstTax == 1) ? "GSTIN " : "TRN "));
                        receiptData.append(cr.getString(11) + "\n");
                    }
                    receiptData.append(seperator);
                    // Prints the Mode column, so a cash receipt shows Cash and other receipts show
                    // their account name.
                    receiptData.append("Received By : " + cr.getString(13) + "\n");
                    // The cheque block is skipped when Mode is exactly Cash or UPI. Because Mode
                    // holds the Account name for non-cash receipts, the UPI test compares that
                    // name.
                    if (!cr.getString(13).trim().equals("Cash") && !cr.getString(13).trim().equals("UPI")) {
                        receiptData.append(" Cheque No     : " + cr.getString(16) + "\n");
                        receiptData.append(" Cheque Date   : " + cr.getString(15) + "\n");
                        receiptData.append(" Bank Name     : " + cr.getString(17) + "\n");
                        receiptData.append(" Branch Name   : " + cr.getString(18) + "\n");
                    }
                    receiptData.append(seperator);
                    // Amount is VoucherAmount, 12 columns of label and 36 of value.
                    receiptData.append(String.format("%-12s", "Amount"));
                    receiptData.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    // Discount and collected amount print only with the setting on and a non-zero
                    // discount. Discount 10 with ReceivedAmt 490 prints "-10.00" and "490.00".
                    if (dbUtils.isAddDiscInReceipt()) {
                        if (cr.getDouble(20) != 0) {
                            receiptData.append(String.format("%-12s", "Discount"));
                            receiptData.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(20) * -1)) + "\n");
                            receiptData.append(String.format("%-12s", "Coll.Amt"));
                            receiptData.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                        }
                    }
                    // Bill references need both BWR equal to 1 and the reference print setting.
                    if (permissions.BWR == 1 && dbUtils.isRefInRecPrint()) {
                        String z = "SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId " +
                                "FROM ReceiptDetails WHERE MID=?";
                        // Reference positions: 3 BillName, 4 BillAmount, 5 BalanceAmt and 6
                        // Amount.
                        cr2 = db.rawQuery(z, new String[]{String.valueOf(ID)});
                        if (cr2 != null) {
                            if (cr2.getCount() > 0) {
                                receiptData.append("\n" + String.format("%-12s", "References") + "\n");
                                // Bill-No 16, B-Amt 12, Pending 10 and Collection 10 make 48
                                // columns.
                                receiptData.append(String.format("%-16s", "Bill-No"));
                                receiptData.append(String.format("%12s", "B-Amt"));
                                receiptData.append(String.format("%10s", "Pending"));
                                receiptData.append(String.format("%10s", "Collection") + "\n");
                                receiptData.append(seperator);
                                for (int i = 0; i < cr2.getCount(); i++) {
                                    cr2.moveToPosition(i);
                                    receiptData.append(String.format("%-16s", cr2.getString(3).trim()));
                                    // A negative value prints as the shortnameCR string followed
                                    // by its absolute value, a positive one as shortnameDR
                                    // followed by the value, and zero plain. -150 becomes the CR
                                    // label plus "150.00".
                                    if (cr2.getDouble(4) < 0) {
                                        receiptData.append(String.format("%12s", getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", cr2.getDouble(4) * -1)));
                                    } else if (cr2.getDouble(4) > 0) {
                                        receiptData.append(String.format("%12s", getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", cr2.getDouble(4))));
                                    } else {
                                        receiptData.append(String.format("%12s", String.format("%." + currencyNOD + "f", cr2.getDouble(4))));
                                    }
                                    // The pending balance follows the same sign rule in a 10-wide
                                    // field.
                                    if (cr2.getDouble(5) < 0) {
                                        receiptData.append(String.format("%10s", getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", cr2.getDouble(5) * -1)));
                                    } else if (cr2.getDouble(5) > 0) {
                                        receiptData.append(String.format("%10s", getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", cr2.getDouble(5))));
                                    } else {
                                        receiptData.append(String.format("%10s", String.format("%." + currencyNOD + "f", cr2.getDouble(5))));
                                    }
                                    // The collected amount follows the same sign rule and ends the
                                    // row.
                                    if (cr2.getDouble(6) < 0) {
                                        receiptData.append(String.format("%10s", getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", cr2.getDouble(6) * -1)) + "\n");
                                    } else if (cr2.getDouble(6) > 0) {
                                        receiptData.append(String.format("%10s", getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", cr2.getDouble(6))) + "\n");
                                    } else {
                                        receiptData.append(String.format("%10s", String.format("%." + currencyNOD + "f", cr2.getDouble(6))) + "\n");
                                    }
                                }
                                receiptData.append(seperator);
                            }
                            cr2.close();
                        }
                    }
                    // The balance block prints only when the outstanding setting is on.
                    if (dbUtils.isOutstandingInPrint()) {
                        double openingBalance, balance;
                        receiptData.append("\n");
                        receiptData.append(String.format("%-12s", "Prev.Balance"));
                        receiptData.append(String.format("%6s", ":"));
                        // Both balances are for the party at position 4, taken before this receipt
                        // and through it. dbUtils computes them from Type and ID.
                        openingBalance = dbUtils.getOutstandingBeforeBill(cr.getInt(4), Type, ID);
                        balance = dbUtils.getOutstandingThroughBill(cr.getInt(4), Type, ID);
                        // A negative balance prints its absolute value followed by the CR short
                        // name, a positive one is followed by the DR short name, and zero prints
                        // bare.
                        if (openingBalance < 0) {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openingBalance * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (openingBalance > 0) {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openingBalance) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openingBalance)) + "\n");
                        }
                        receiptData.append(String.format("%-12s", "Balance"));
                        receiptData.append(String.format("%6s", ":"));
                        if (balance < 0) {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (balance > 0) {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance)) + "\n");
                        }
                    }
                    if (dbUtils.isNarrationInPrint()) {
                        // The narration is at position 19 and needs both the setting and a
                        // non-blank value.
                        if (cr.getString(19).trim().length() > 0) {
                            receiptData.append("\n");
                            receiptData.append("Narration : " + cr.getString(19).trim());
                        }
                    }
                    // The signature block has two 24-column halves: the salesman's name and mobile
                    // on the left, blank Issued By fields on the right.
                    if (dbUtils.isSalesmanNamePrint()) {
                        receiptData.append("\n");
                        receiptData.append(String.format("%-24s", "Recvd By:" + dbUtils.getSalesman()));
                        receiptData.append(String.format("%-24s", "Issued By:") + "\n");
                        receiptData.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        receiptData.append(String.format("%-24s", "Mob:") + "\n");
                        receiptData.append(String.format("%-24s", "SIGN:"));
                        receiptData.append(String.format("%-24s", "SIGN:") + "\n");
                    }
                    // The print time is added last, just before the text is handed back.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        receiptData.append("\n");
                        receiptData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            forcheck.append(receiptData);
            receiptData.delete(0, receiptData.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

	private boolean creatReceiptReportData() {
		// Prints receipts for a date range and the current user, with a total row, one summary row
		// per receipt mode and then each receipt, newest first. Discount columns appear only when
		// the discount setting is on.
		StringBuilder sb=new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			String filterMode = this.getIntent().getStringExtra("FILTER");
			final int requestCode = this.getIntent().getIntExtra("XREQUEST", 0);
			final int partyID = this.getIntent().getIntExtra("LID", 0);
			final String P1 = this.getIntent().getStringExtra("LNAME");
			final String frmdate = this.getIntent().getStringExtra("FROMDATE");
			final String todate = this.getIntent().getStringExtra("TODATE");

			String party="",mode="",gdn="";
			// Request code 1 limits the report to one party, by PartyID when positive and
			// otherwise by the exact party name.
			if(requestCode==1) {
				if (partyID > 0) {
					party = " AND PartyID=" + partyID + " ";
				} else {
					// quotes in the party name are doubled so they stay inside the SQL literal
					party = " AND Party='" + String.valueOf(P1).replace("'", "''") + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
				}
			}else{
				// These LIKE patterns come out as '%%', which match any non-null VoucherNo or
				// Party.
				party = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
			}
			// Godown filtering follows GSW, and the name is compared case-insensitively.
			if(permissions.GSW==1){
				gdn=" AND Godown='"+String.valueOf(BaseActivity.dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
			}else{
				gdn=" ";
			}
			// CASH, CHEQUE and UPI add an exact RMode condition, and any other filter value adds
			// nothing.
			switch (filterMode) {
				case "CASH":
					mode=" AND RMode='Cash' ";
					break;
				case "CHEQUE":
					mode=" AND RMode='Cheque' ";
					break;
				case "UPI":
					mode=" AND RMode='UPI' ";
					break;
				default:
					mode=" ";
					break;
			}
			
			// Row positions: 2 date, 3 VoucherNo, 4 Party, 5 VoucherAmount, 7 RMode, 8 discount
			// and 9 collected amount, with ifnull turning missing values into 0.0.
			Cursor crCabOut = BaseActivity.db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+ party+mode+gdn +" ORDER BY pm._id desc",	new String[]{frmdate,todate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});
			// Total count, amount, discount and collected amount under the same conditions as the
			// rows.
			Cursor crTots = BaseActivity.db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+ party+mode+gdn,	new String[]{frmdate,todate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});
			// The same totals grouped by RMode and ordered by mode name, which feed the per-mode
			// summary rows.
			Cursor crTotsInterval = BaseActivity.db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+ party+mode+gdn +" GROUP BY RMode ORDER BY RMode",new String[]{frmdate,todate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});
			
			if (crCabOut!=null) {
				
				// With no receipts in range, nothing is built and true is returned.
				if (crCabOut.getCount()>0) {
					sb.delete(0, sb.length());
					
					crCompany.moveToPosition(0);
					
					sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
					if(crCompany.getString(4).trim().length()>0){ sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n"); }
					if(crCompany.getString(5).trim().length()>0){ sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n"); }
					if(crCompany.getString(6).trim().length()>0){ sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n"); }
					if(crCompany.getString(7).trim().length()>0){	sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n"); }
					String addrs1="";
					if(crCompany.getString(16).trim().length()>0){ addrs1=crCompany.getString(16).trim();}
					if(crCompany.getString(18).trim().length()>0){ if(addrs1.trim().length()>0){addrs1=addrs1+","+crCompany.getString(18).trim();}else{addrs1=crCompany.getString(18).trim();} }
					if(addrs1.trim().length()>0){ sb.append(StringUtils.center(addrs1, 48) + "\n"); }
					
					String addrs2="";
					if(crCompany.getString(8).trim().length()>0){ addrs2=crCompany.getString(8).trim();}
					if(crCompany.getString(9).trim().length()>0){
						if(addrs2.trim().length()>0){addrs2=addrs2+","+crCompany.getString(9).trim();}else{addrs2=crCompany.getString(9).trim();}
					}
					if(addrs2.trim().length()>0){ sb.append(StringUtils.center(addrs2, 48) + "\n"); }
					if(crCompany.getString(10).trim().length()>0){ sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n"); }
					if(crCompany.getString(12).trim().length()>0){ sb.append(StringUtils.center((permissions.gstTax==1)?"GSTIN " + crCompany.getString(12).trim():"TRN " + crCompany.getString(12).trim(), 48) + "\n"); }
					if (permissions.EXCS==1){
						if(crCompany.getString(39).trim().length()>0){ sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48)+"\n"); }
					}
					
					sb.append("\n");
					sb.append(StringUtils.center("RECEIPT REPORT", 48) + "\n");
					sb.append(seperator);
					sb.append("Godown : " + BaseActivity.dbUtils.getGodown() + "\n");
					// MODE prints the filter as passed, the same value that chose the RMode
					// condition.
					sb.append("MODE : "+filterMode+"\n");
					sb.append(String.format("%-42s", "DATE : " + frmdate+" to "+todate) + "\n");
					if(P1.trim().length()>0){	sb.append(String.format("%-42s", "LNAME : " + P1) + "\n"); }
					// Particulars 15, Count 10 and Amount 17 after a 6-space indent make 48
					// columns.
					sb.append(String.format("%-6s", ""));
					sb.append(String.format("%-15s", "Particulars"));
					sb.append(String.format("%10s", "Count"));
					sb.append(String.format("%17s", "Amount") + "\n");
					
					// When discounts are shown, a second header row labels the discount and
					// collected columns.
					if (BaseActivity.dbUtils.isAddDiscInReceipt()) {
						sb.append(String.format("%-6s", ""));
						sb.append(String.format("%-15s", ""));
						sb.append(String.format("%10s", "Discount"));
						sb.append(String.format("%17s", "Col.Amount") + "\n");
					}
					
					crTots.moveToPosition(0);
					sb.append(String.format("%-6s", ""));
					sb.append(String.format("%-15s", "Total"));
					// The count is read as text from SUM(1).
					sb.append(String.format("%10s", crTots.getString(1)));
					sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crTots.getDouble(0))) + "\n");
					if (BaseActivity.dbUtils.isAddDiscInReceipt()) {
						// The discount and collected totals sit under Count and Amount, after 21
						// spaces.
						sb.append(String.format("%-21s", ""));
						sb.append(String.format("%10s", String.format("%."+currencyNOD+"f",crTots.getDouble(2))));
						sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crTots.getDouble(3))) + "\n");
					}
					
					crTots.moveToPosition(1);
	
					if(crTotsInterval!=null){
						// One line per receipt mode, with its count and amount, plus discount and
						// collected amount when isAddDiscInReceipt() is true.
						for(int i = 0; i < crTotsInterval.getCount(); i++){
							crTotsInterval.moveToPosition(i);
							sb.append(String.format("%-6s", ""));
							// Each mode row shows the RMode value, its count and its amount.
							sb.append(String.format("%-15s", crTotsInterval.getString(0)));
							sb.append(String.format("%10s", crTotsInterval.getString(2)));
							sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crTotsInterval.getDouble(1))) + "\n");
							if (BaseActivity.dbUtils.isAddDiscInReceipt()) {
								sb.append(String.format("%-21s", ""));
								sb.append(String.format("%10s", String.format("%."+currencyNOD+"f",crTotsInterval.getDouble(3))));
								sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crTotsInterval.getDouble(4))) + "\n");
							}
						}
						crTotsInterval.close();
					}
					sb.append(seperator);
					// With a single-party report the party is known, so each entry's first line
					// shows only the mode.
					if(requestCode==1 ) {
						sb.append(String.format("%-42s", "Mode") + "\n");
					}else{
						sb.append(String.format("%-40s", "Party"));
						sb.append(String.format("%8s", "Mode") + "\n");
					}
					sb.append(String.format("%-12s", "DATE"));
					sb.append(String.format("%-21s", "VchNo"));
					sb.append(String.format("%15s", "Amount") + "\n");
					// A third header row lines up Discount and Col.Amount under the entry columns:
					// 12, 15 and 21.
					if (BaseActivity.dbUtils.isAddDiscInReceipt()) {
						sb.append(String.format("%-12s", ""));
						sb.append(String.format("%15s", "Discount"));
						sb.append(String.format("%21s", "Col.Amount") + "\n");
					}
					sb.append(seperator);
					for(int i = 0; i < crCabOut.getCount(); i++){
						crCabOut.moveToPosition(i);
						if (requestCode == 1) {
							sb.append(String.format("%-42s", crCabOut.getString(7).trim()) + "\n");
						} else {
							sb.append(String.format("%-40s", crCabOut.getString(4).trim()));
							sb.append(String.format("%8s", crCabOut.getString(7).trim()) + "\n");
						}
						
						sb.append(String.format("%-12s", crCabOut.getString(2).trim()));
						sb.append(String.format("%-21s", crCabOut.getString(3).trim()));
						// Each entry's second line holds date, voucher number and amount across
						// 12, 21 and 15 columns.
						sb.append(String.format("%15s", String.format("%."+currencyNOD+"f",crCabOut.getDouble(5))) + "\n");
						if (BaseActivity.dbUtils.isAddDiscInReceipt()) {
							sb.append(String.format("%-12s", ""));
							// The entry's discount and collected amount go on their own line when
							// the setting is on.
							sb.append(String.format("%15s", String.format("%."+currencyNOD+"f", crCabOut.getDouble(8))));
							sb.append(String.format("%21s", String.format("%."+currencyNOD+"f", crCabOut.getDouble(9))) + "\n");
						}
					}
					sb.append(seperator);
				}
				// Closed here after the rows are written. An empty result is closed too, since the
				// count check sits inside this block.
				crCabOut.close();
			}
			forcheck.append(sb);
			sb.delete(0, sb.length());
			return true;
		}catch(Exception e){
			tvMessage.setText(e.toString());
			return false;
		}
	}


    private boolean creatSalesData() {
        // Prints a standard sales invoice for SalesMaster row ID. Headings, columns, totals, tax
        // summary, payment mode, balances and footers each depend on tax mode and print settings.
        StringBuilder printerString = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        // The master row joins ReceiptMaster through RecId, so RecAMT is the linked receipt's
        // amount or 0. The item query follows the layout used throughout: 1 name, 2 HSN, 3 Qty, 4
        // fQty, 5 Unit, 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19
        // InTotalAmt, 20 and 21 first and second unit, 22 and 23 their decimals, and 31 and 33
        // converted quantities.
        try {
            // Sales Data
            Cursor crSaveSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount"
                            + ",sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,"
                            + "sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT"
                            + ",ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,"
                            + "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  "
                            + "from SalesMaster " + " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Sales Item Data
            Cursor crSaveItems = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc"
                    + ",sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                    + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD"
                    + ",ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            // taxSeprate equal to 1 switches to the "2" ledger table for the charge and tax lines.
            String TableName = permissions.taxSeprate == 1 ? "SalesLedgerDetails2" : "SalesLedgerDetails";
            // Every non-zero ledger row prints between the taxable amount and the Total, in table
            // order.
            Cursor crSaveLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TableName + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the taxable total and column 1 the tax-inclusive total used for the
            // inclusive Sub Total.
            Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crSaveSales != null) {
                // Without a master row, nothing is built and the method still returns true.
                if (crSaveSales.getCount() > 0) {
                    printerString.delete(0, printerString.length());
                    crCompany.moveToPosition(0);
                    crSaveSales.moveToPosition(0);
                    // An empty SalesMode is treated as Credit, which affects the sale label, the
                    // payment mode section and the balance lines.
                    String salesMode = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("SalesMode")).length() > 0
                            ? crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("SalesMode")) : "Credit";
                    int RecId = crSaveSales.getInt(crSaveSales.getColumnIndexOrThrow("RecId"));
                    double RecAMT = crSaveSales.getDouble(crSaveSales.getColumnIndexOrThrow("RecAMT"));
                    // These values are stored in fields because onPrintData, which runs after this
                    // method, prints the QR and IRN blocks from them.
                    SAQRString = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    // Company Header
                    printerString.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printerString.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printerString.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printerString.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printerString.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String strPrt = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strPrt = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        strPrt = strPrt.trim().length() > 0 ? strPrt + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                    }
                    if (strPrt.trim().length() > 0)
                        printerString.append(StringUtils.center(strPrt, 48) + "\n");

                    strPrt = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strPrt = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        strPrt = strPrt.trim().length() > 0 ? strPrt + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                    }
                    if (strPrt.trim().length() > 0)
                        printerString.append(StringUtils.center(strPrt, 48) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        printerString.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        printerString.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printerString.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    printerString.append("\n");
                    // gstTax equal to 1000 or an unregistered company prints INVOICE, as does a
                    // composition company. Otherwise hasTaxSales(ID) chooses TAX INVOICE or BILL
                    // OF SUPPLY.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        printerString.append(StringUtils.center("INVOICE", 48) + "\n");
                    } else if (dbUtils.isCompositionCompany()) {
                        printerString.append(StringUtils.center("INVOICE", 48) + "\n");
                    } else {
                        if (dbUtils.hasTaxSales(ID))
                            printerString.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                        else
                            printerString.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                    }

                    // Cash sale / credit sale label
                    if (dbUtils.isSalesLblPrint() && salesMode.equals("Credit")) {
                        // A credit sale whose linked receipt covers the full amount is labelled a
                        // cash sale. Amount 500 with RecAMT 500 gives "(cash sale)", and RecAMT
                        // 300 gives "(credit sale)".
                        if (RecId > 0 && crSaveSales.getDouble(3) <= RecAMT)
                            printerString.append(StringUtils.center("(cash sale)", 48) + "\n");
                        else
                            printerString.append(StringUtils.center("(credit sale)", 48) + "\n");
                    }

                    // The count is raised only after a print goes out, so the first print of a
                    // voucher has no "(Copy)" marker and every later one does.
                    if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
                        int cnt = dbUtils.getPrintCount(Type, ID);
                        if (cnt > 0)
                            printerString.append(String.format("%48s", "(Copy)") + "\n");
                    }

                    printerString.append(seperator);
                    printerString.append("NO." + crSaveSales.getString(0) + "\n");
                    printerString.append(String.format("%-24s", "DATE " + crSaveSales.getString(1)));
                    printerString.append(String.format("%24s", "TIME " + crSaveSales.getString(2)) + "\n");
                    printerString.append(seperator);

                    // A "Cash" party with a non-blank EnteredName prints the entered name, so
                    // walk-in customers appear by the name typed at sale time.
                    printerString.append(String.format("%-10s", "Customer : "));
                    if (crSaveSales.getString(5).trim().equals("Cash") && crSaveSales.getString(14).trim().length() > 0)
                        printerString.append(crSaveSales.getString(14).trim() + "\n");
                    else
                        printerString.append(crSaveSales.getString(5) + "\n");
                    if (crSaveSales.getString(6).trim().length() > 0) {
                        printerString.append(String.format("%-10s", ""));
                        printerString.append(crSaveSales.getString(6) + "\n");
                    }
                    if (crSaveSales.getString(7).trim().length() > 0) {
                        printerString.append(String.format("%-10s", ""));
                        printerString.append(crSaveSales.getString(7) + "\n");
                    }
                    if (crSaveSales.getString(8).trim().length() > 0) {
                        printerString.append(String.format("%-10s", ""));
                        printerString.append(crSaveSales.getString(8) + "\n");
                    }


                    if (crSaveSales.getString(11).trim().length() > 0) {
                        printerString.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        printerString.append(crSaveSales.getString(11) + "\n");
                    }
                    printerString.append(seperator);

                    // The consignee block is whatever CustomisedUtils returns for this voucher,
                    // appended as is.
                    printerString.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSaveSales, ID, 10, seperator));


                    printerString.append(String.format("%-5s", "Sln"));
                    // Item names carry "-HSN" except when gstTax is 1000 or the company is
                    // unregistered.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                        printerString.append(String.format("%-43s", "ItemName") + "\n");
                    else
                        printerString.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    // The XField header row appears when X quantity entry is enabled.
                    if (dbUtils.hasXQtyEntry()) {
                        printerString.append(String.format("%7s", dbUtils.getXField1Label()));
                        printerString.append(String.format("%7s", "Count") + "\n");
                    }
                    printerString.append(String.format("%7s", "Qty"));
                    String rateLabel;
                    // The second column is Unit for those untaxed modes and the tax rate
                    // otherwise. The rate label switches to Inc.Rate when inclusive rates are
                    // printed.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        printerString.append(String.format("%6s", "Unit"));
                        rateLabel = "Rate";
                    } else {
                        printerString.append(String.format("%6s", "Tax"));
                        rateLabel = dbUtils.isIncRateInPrint() ? "Inc.Rate" : "Rate";
                    }
                    printerString.append(String.format("%13s", rateLabel));
                    printerString.append(String.format("%5s", "Disc"));
                    printerString.append(String.format("%17s", "Amount") + "\n");

                    // With both-rate printing in a taxed mode, a second header row names the
                    // inclusive rate and amount printed under each line.
                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        printerString.append(String.format("%7s", ""));
                        printerString.append(String.format("%6s", ""));
                        printerString.append(String.format("%13s", "Inc.Rate"));
                        printerString.append(String.format("%5s", ""));
                        printerString.append(String.format("%17s", "Inc.Amount") + "\n");
                    }

                    printerString.append(seperator);

                    // Item Details Assigning
                    int sln = 0;
                    boolean hasFreeItems = false;
                    // The first pass prints paid lines and notes whether any line has a free
                    // quantity.
                    for (int i = 0; i < crSaveItems.getCount(); i++) {
                        crSaveItems.moveToPosition(i);
                        if (crSaveItems.getDouble(4) > 0) hasFreeItems = true;
                        // Only rows with a paid quantity get a serial number, so sln counts
                        // printed lines and not cursor rows.
                        if (crSaveItems.getDouble(3) > 0) {
                            ++sln;
                            printerString.append(String.format("%-5s", "" + sln)); // SNO Printer
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                                printerString.append(String.format("%-43s", crSaveItems.getString(1)) + "\n");
                            else
                                printerString.append(String.format("%-43s", crSaveItems.getString(1) + "-" + crSaveItems.getString(2)) + "\n"); // Item Name Printer

                            if (dbUtils.isLocNameInBtPrint() && crSaveItems.getString(24).trim().length() > 0) {
                                printerString.append(String.format("%-5s", ""));
                                printerString.append(String.format("%-43s", crSaveItems.getString(24).trim()) + "\n");
                            }

                            if (dbUtils.isXFieldInPrint() && crSaveItems.getString(26).trim().length() > 0) {
                                printerString.append((crSaveItems.getDouble(27) > 0 ? String.format("%7s", crSaveItems.getDouble(27)) : "")); // Xqty
                                printerString.append((crSaveItems.getDouble(28) > 0 ? String.format("%7s", crSaveItems.getDouble(28)) : "") + "\n"); // Xcount
                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line's
                            // unit is the item's second unit.
                            int nod = crSaveItems.getInt(22);
                            if (crSaveItems.getString(5).trim().equals(crSaveItems.getString(21))) {
                                nod = crSaveItems.getInt(23);
                            }

                            printerString.append(String.format("%7s", String.format("%." + nod + "f", crSaveItems.getDouble(3)))); // Qty
                            // Untaxed modes show the unit. Taxed modes show the IGST rate through
                            // MRApplication.decimal, so 18.0 prints as the decimal format gives
                            // it.
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                                printerString.append(String.format("%6s", crSaveItems.getString(5))); // Unit
                            else
                                printerString.append(String.format("%6s", MRApplication.decimal.format(crSaveItems.getDouble(8)))); // Tax

                            // The defaults are the stored rate and the taxable line total.
                            double cRate = crSaveItems.getDouble(6);
                            double cTotal = crSaveItems.getDouble(17);
                            // For inclusive printing the rate becomes IncRate. The amount is
                            // InTotalAmt when a discount was entered, and otherwise qty times
                            // IncRate, so qty 2 at 118.00 gives 236.00.
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint()) {
                                cRate = crSaveItems.getDouble(18);
                                if (crSaveItems.getDouble(14) > 0)
                                    cTotal = crSaveItems.getDouble(19);
                                else
                                    cTotal = crSaveItems.getDouble(3) * cRate;
                            }
                            printerString.append(String.format("%13s", String.format("%." + currencyNOD + "f", cRate))); // Rate
                            printerString.append(String.format("%5s", "" + MRApplication.decimal.format(crSaveItems.getDouble(10)))); // Discount
                            printerString.append(String.format("%17s", String.format("%." + currencyNOD + "f", cTotal)) + "\n"); // Amount

                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                // The divisor is the converted quantity in the rate unit: ConvQty
                                // when RateUnit equals FirstUnit, AConvQty otherwise. InTotalAmt
                                // 236 over ConvQty 2 gives an inclusive rate of 118.00, and a zero
                                // divisor prints 0.00.
                                double cFQty = crSaveItems.getString(35).equals(crSaveItems.getString(20)) ? crSaveItems.getDouble(31) : crSaveItems.getDouble(33);
                                cRate = cFQty > 0 ? dbUtils.roundValue(crSaveItems.getDouble(19) / cFQty, currencyNOD) : 0.0;
                                printerString.append(String.format("%7s", ""));
                                printerString.append(String.format("%6s", ""));
                                printerString.append(String.format("%13s", String.format("%." + currencyNOD + "f", cRate)));
                                printerString.append(String.format("%5s", ""));
                                printerString.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSaveItems.getDouble(19))) + "\n"); // Inclusive amount
                            }
                        }
                    }

                    // Free Items Details Assigning
                    if (hasFreeItems) {
                        printerString.append("*Free Items\n");
                        // A second pass lists free quantities under their own heading, marked
                        // "**".
                        for (int fr = 0; fr < crSaveItems.getCount(); fr++) {
                            crSaveItems.moveToPosition(fr);
                            if (crSaveItems.getDouble(4) > 0) {
                                printerString.append(String.format("%-5s", "**")); // SNO Printer
                                printerString.append(String.format("%-43s", crSaveItems.getString(1)) + "\n"); // Item Name Printer

                                if (dbUtils.isLocNameInBtPrint() && crSaveItems.getString(24).trim().length() > 0) {
                                    printerString.append(String.format("%-5s", ""));
                                    printerString.append(String.format("%-43s", crSaveItems.getString(24).trim()) + "\n");
                                }

                                int nod = crSaveItems.getInt(22);
                                if (crSaveItems.getString(5).trim().equals(crSaveItems.getString(21))) {
                                    nod = crSaveItems.getInt(23);
                                }

                                // The free quantity uses the same unit-decimals rule, with the
                                // tax, rate and amount columns left blank.
                                printerString.append(String.format("%7s", String.format("%." + nod + "f", crSaveItems.getDouble(4)))); // Qty
                                printerString.append(String.format("%6s", "")); // Tax
                                printerString.append(String.format("%13s", "")); // Rate
                                printerString.append(String.format("%5s", ""));
                                printerString.append(String.format("%17s", "") + "\n"); // Amount

                            }
                        }
                    }


                    printerString.append(seperator);
                    // The item cursor is closed once both passes are done.
                    crSaveItems.close();


                    // SUM returns one row even with no lines, so position 0 is valid.
                    crTotal.moveToPosition(0);

                    // Inclusive Sub Total
                    if (dbUtils.isIncRateInPrint()) {
                        // When inclusive rates are printed, the tax-inclusive total is shown first
                        // as a Sub Total with its own separator.
                        printerString.append(String.format("%-6s", ""));
                        printerString.append(String.format("%-12s", "Sub Total"));
                        printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n"); // TotalAmount
                        printerString.append(seperator);
                    }

                    // Sub Total
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        // The label is Sub Total in untaxed modes and Taxable Amt otherwise, but
                        // the value is the same exclusive sum.
                        printerString.append(String.format("%-6s", ""));
                        printerString.append(String.format("%-12s", "Sub Total"));
                    } else {
                        printerString.append(String.format("%-6s", ""));
                        printerString.append(String.format("%-12s", "Taxable Amt"));
                    }
                    printerString.append(String.format("%8s", ":"));
                    printerString.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n"); // Taxable total


                    crTotal.close();

                    for (int j = 0; j < crSaveLedger.getCount(); j++) {
                        crSaveLedger.moveToPosition(j);
                        // Each ledger line shows its name and stored Amount (position 2) in the
                        // 6/12/8/22 layout.
                        printerString.append(String.format("%-6s", ""));
                        printerString.append(String.format("%-12s", crSaveLedger.getString(0).trim()));
                        printerString.append(String.format("%8s", ":"));
                        printerString.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSaveLedger.getDouble(2))) + "\n"); // Ledger amount
                    }
                    crSaveLedger.close();

                    printerString.append(String.format("%-6s", ""));
                    printerString.append(String.format("%-12s", "Total"));
                    // Total is the stored VoucherAmount, which already includes the ledger lines
                    // above.
                    printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSaveSales.getDouble(3))) + "\n"); // Total

                    if (dbUtils.isAmtInWordsPrint()) {
                        printerString.append(seperator);
                        // The voucher amount is written in words with the main currency name in
                        // front.
                        printerString.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crSaveSales.getDouble(3)) + "\n"); // AMount (in words)
                    }

                    // Tax Summary
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        // The tax summary needs a taxed mode and the tax summary setting.
                        if (dbUtils.isTaxSummaryInPrint()) {
                            // Lines with IGST above zero are grouped by rate set. Each line's tax
                            // is rounded before summing, so lines of 100 and 50 at CGST 9 give
                            // 9.00 plus 4.50, which is 13.50.
                            Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                            if (crTax != null) {
                                if (crTax.getCount() > 0) {
                                    // String.format on the separator returns it unchanged, because
                                    // a line of dashes has no format specifiers.
                                    printerString.append(String.format(seperator));
                                    // Tax.Par 10, Value 19 and Amount 19 make 48 columns.
                                    printerString.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    printerString.append(String.format("%-10s", "Tax.Par"));
                                    printerString.append(String.format("%19s", "Value"));
                                    printerString.append(String.format("%19s", "Amount") + "\n");

                                    // GST Summary Loop
                                    for (int cnt = 0; cnt < crTax.getCount(); cnt++) {
                                        crTax.moveToPosition(cnt);
                                        // GST is split into CGST and SGST rows when isPartyStateValid returns
                                        // true for this party, and shown as one IGST row
                                        // otherwise. Any other tax mode prints a VAT row using the
                                        // IGST rate and amount.
                                        if (permissions.gstTax == 1) {
                                            // The state check takes the party id, the party name
                                            // and the sales mode.
                                            if (dbUtils.isPartyStateValid(crSaveSales.getInt(4), crSaveSales.getString(5), salesMode)) {
                                                printerString.append(String.format("%-10s", "CGST@" + crTax.getDouble(1) + "%"));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");

                                                printerString.append(String.format("%-10s", "SGST@" + crTax.getDouble(2) + "%"));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                            } else {
                                                printerString.append(String.format("%-10s", "IGST@" + crTax.getDouble(6) + "%"));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            printerString.append(String.format("%-10s", "VAT@" + crTax.getDouble(6) + "%"));
                                            printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }
                                    }
                                }
                                crTax.close();
                            }

                        }
                    }

                    // Sales MOde Printing
                    if (!salesMode.equals("Credit")) {
                        String RMode = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("RMode"));
                        if (RMode.length() > 0) {
                            printerString.append(String.format(seperator));
                            printerString.append(String.format("%-16s", "Payment Mode"));
                            printerString.append(String.format("%-32s", RMode.equals("Account") ? "Card" : RMode) + "\n");

                            // POS sales also list each recorded payment mode and amount in two
                            // 16-column fields.
                            if (RMode.equals("POS")) {
                                Cursor crPayment = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPayment != null) {
                                    for (int posP = 0; posP < crPayment.getCount(); posP++) {
                                        crPayment.moveToPosition(posP);
                                        printerString.append(String.format("%-16s", crPayment.getString(0).trim()));
                                        printerString.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPayment.getDouble(1))) + "\n");
                                    }
                                    crPayment.close();
                                }
                            }


                        }
                    }


                    // LPO No , Date
                    if (dbUtils.isLpoDetailsInPrint() && crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        printerString.append(String.format(seperator));
                        printerString.append("LPO NO :" + crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        printerString.append("LPO DATE :" + crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                    }


                    // Balance Amount Printing
                    if (dbUtils.isOutstandingInPrint()) {
                        printerString.append("\n");
                        printerString.append(String.format("%-12s", "Prev.Balance"));
                        printerString.append(String.format("%6s", ":"));

                        // Both balances come from dbUtils for the party at position 4, before this
                        // bill and through it.
                        double cPrevBal = dbUtils.getOutstandingBeforeBill(crSaveSales.getInt(4), Type, ID);
                        double cBalAmt = dbUtils.getOutstandingThroughBill(crSaveSales.getInt(4), Type, ID);

                        // The previous balance prints its absolute value, with the DR resource
                        // string when negative and the CR resource string when positive.
                        if (cPrevBal < 0)
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cPrevBal * (-1)) + " " + getResources().getString(R.string.DR)) + "\n"); // Previous Balance
                        else if (cPrevBal > 0)
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cPrevBal) + " " + getResources().getString(R.string.CR)) + "\n"); // Previous Balance
                        else
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cPrevBal)) + "\n"); // Previous Balance

                        // Credit sales add a Sales AMT line and, when a receipt is linked, a
                        // Rec.AMT line. The receipt amount is added to the balance before it
                        // prints, so -700 with RecAMT 300 prints 400.00 DR.
                        if (salesMode.equals("Credit")) {
                            printerString.append(String.format("%-12s", "Sales AMT"));
                            printerString.append(String.format("%6s", ":"));
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSaveSales.getDouble(3)) + " " + getResources().getString(R.string.DR)) + "\n"); // Total
                            if (RecId > 0) {
                                printerString.append(String.format("%-12s", "Rec.AMT"));
                                printerString.append(String.format("%6s", ":"));
                                printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", RecAMT) + " " + getResources().getString(R.string.CR)) + "\n"); // RecAMt
                                cBalAmt += RecAMT;
                            }
                        }
                        printerString.append(String.format("%-12s", "Balance"));
                        printerString.append(String.format("%6s", ":"));

                        // The final balance uses the same sign rule as the previous balance.
                        if (cBalAmt < 0)
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalAmt * (-1)) + " " + getResources().getString(R.string.DR)) + "\n"); // Balance
                        else if (cBalAmt > 0)
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalAmt) + " " + getResources().getString(R.string.CR)) + "\n"); // Balance
                        else
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalAmt)) + "\n"); // Balance

                    }

                    // Narration
                    if (dbUtils.isNarrationInPrint()) {
                        // The narration is at position 16.
                        if (crSaveSales.getString(16).trim().length() > 0) {
                            printerString.append("\n");
                            printerString.append("Narration : " + crSaveSales.getString(16).trim());
                        }
                    }

                    // The declaration is looked up for SALES and this voucher's VchType (position
                    // 15) and prints only when non-empty.
                    String sCompAddr = dbUtils.getVoucherDeclaration("SALES", crSaveSales.getString(15));
                    if (sCompAddr.length() > 0) {
                        printerString.append("\n");
                        printerString.append(sCompAddr);
                    }


                    // The signature block puts the salesman's name and mobile on the left and
                    // blank receiver fields on the right, 24 columns each.
                    if (dbUtils.isSalesmanNamePrint()) {
                        printerString.append("\n");
                        printerString.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesman()));
                        printerString.append(String.format("%-24s", "R.NAME:")+ "\n");
                        printerString.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        printerString.append(String.format("%-24s", "Mob:") + "\n");
                        printerString.append(String.format("%-24s", "SIGN:"));
                        printerString.append(String.format("%-24s", "SIGN:") + "\n");
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printerString.append("\n");
                        printerString.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }


                }
                // The master cursor is closed last, because the footer sections above still read
                // from it.
                crSaveSales.close();
            }
            forcheck.append(printerString);
            printerString.delete(0, printerString.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * UAE-style invoice for SalesMaster row ID. Each line shows quantity with unit, rate, gross
     * amount, VAT rate and VAT amount, with the line total on its own right-aligned row.
     */
    private boolean creatSalesDataUAEFormat() {

        StringBuilder sb = new StringBuilder();

        forcheck.delete(0, forcheck.length());
        try {
            // Same master columns as the standard layout, including RecId, RecAMT and the QR and
            // IRN fields.
            Cursor crSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // The code printed after each item name is ItemCode, or the line's own XBarcode when
            // multiple barcodes are enabled. It lands at position 25.
            String itemCode = "im.ItemCode";
            if (dbUtils.isMultipleBarcode()) {
                itemCode = "sd.XBarcode";
            }
            // Positions used: 1 name, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7 Vat, 11 VatAmt, 17 total,
            // 19 InTotalAmt, 24 LItemName and 25 item code.
            Cursor crItemDt = db.rawQuery(
                    "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName," + itemCode + ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});
            // taxSeprate equal to 1 picks the "2" ledger table.
            String ledgerTable = "SalesLedgerDetails";
            if (permissions.taxSeprate == 1) {
                ledgerTable = "SalesLedgerDetails2";
            }
            // The non-zero ledger rows print as other charges between the taxable amount and the
            // Total.
            Cursor crOtherCharges = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Exclusive and tax-inclusive line sums, read at position 0.
            Cursor crSalesAMT = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);

                    // An empty SalesMode counts as Credit.
                    String SalesMode = "Credit";
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        SalesMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    }

                    int RecId = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    double PartAMT = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));

                    // These values are read later by onPrintData for the QR and IRN blocks.
                    SAQRString = crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    String address = "";
                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }

                    String LocationAddress = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        LocationAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (LocationAddress.trim().length() > 0) {
                            LocationAddress += "," + crCompany.getString(18).trim();
                        } else {
                            LocationAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (LocationAddress.trim().length() > 0) {
                        sb.append(StringUtils.center(LocationAddress, 48) + "\n");
                    }

                    //additional Address details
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
                        sb.append(StringUtils.center(address, 48) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center(((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()), 48) + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }
                    sb.append("\n");

                    // When gstTax is 1000 or isUnregisteredCompany is set, the heading is always plain INVOICE, and
                    // the taxable/tax summary sections below are switched off too.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(StringUtils.center("INVOICE", 48) + "\n");
                    } else {
                        // A taxed, non-composition company prints TAX INVOICE when the voucher has
                        // taxed lines and BILL OF SUPPLY otherwise. A composition company prints
                        // INVOICE.
                        if (!dbUtils.isCompositionCompany()) {
                            if (dbUtils.hasTaxSales(ID)) {
                                sb.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                            } else {
                                sb.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                            }
                        } else {
                            sb.append(StringUtils.center("INVOICE", 48) + "\n");
                        }
                    }

                    if (dbUtils.isSalesLblPrint()) {
                        if (SalesMode.equals("Credit")) {
                            // A credit sale fully covered by its linked receipt is labelled a cash
                            // sale. Otherwise it is a credit sale.
                            if (RecId > 0 && crSales.getDouble(3) <= PartAMT) {
                                sb.append(StringUtils.center("(cash sale)", 48) + "\n");
                            } else {
                                sb.append(StringUtils.center("(credit sale)", 48) + "\n");
                            }
                        }
                    }

                    if (dbUtils.isLimitPrintCount()) {
                        if (printMaxLimit > 0) {
                            // The count rises only after a successful print, so only reprints
                            // carry "(Copy)".
                            if (dbUtils.getPrintCount(Type, ID) > 0) {
                                sb.append(String.format("%48s", "(Copy)") + "\n");
                            }
                        }
                    }

                    sb.append(seperator);
                    sb.append("NO." + crSales.getString(0) + "\n");
                    sb.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                    sb.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));

                    // A "Cash" party with an entered name prints that name.
                    sb.append(((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");

                    if (crSales.getString(6).trim().length() > 0) {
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
                        sb.append(String.format("%-10s", ((permissions.gstTax == 1 ? "GSTIN " : "TRN "))));
                        sb.append(crSales.getString(11) + "\n");
                    }
                    sb.append(seperator);

                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSales, ID, 10, seperator));

                    sb.append(String.format("%-5s", "Sln"));
                    // Items are always labelled with the barcode or code, whatever the tax mode.
                    sb.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    if (dbUtils.hasXQtyEntry()) {
                        sb.append(String.format("%10s", dbUtils.getXField1Label()));
                        sb.append(String.format("%10s", "Count") + "\n");
                    }
                    // Qty 10, Rate 11, Gross AMT 13, Tax% 5 and TaxAMT 9 make 48 columns. The line
                    // total sits alone on the next row.
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%13s", "Gross AMT"));
                    sb.append(String.format("%5s", "Tax%"));
                    sb.append(String.format("%9s", "TaxAMT") + "\n");
                    sb.append(String.format("%48s", "Total") + "\n");

                    sb.append(seperator);
                    int sln = 0;
                    boolean isFreeItem = false;
                    for (int i = 0; i < crItemDt.getCount(); i++) {
                        crItemDt.moveToPosition(i);
                        if (crItemDt.getDouble(4) > 0) {
                            isFreeItem = true;
                        }
                        // Only paid quantities are numbered, and free-only rows wait for the free
                        // section.
                        if (crItemDt.getDouble(3) > 0) {
                            sln++;
                            sb.append(String.format("%-5s", "" + sln));
                            sb.append(String.format("%-43s", crItemDt.getString(1) + "-" + crItemDt.getString(25)) + "\n");
                            if (dbUtils.isLocNameInBtPrint()) {
                                if (crItemDt.getString(24).trim().length() > 0) {
                                    sb.append(String.format("%-5s", ""));
                                    sb.append(String.format("%-43s", crItemDt.getString(24).trim()) + "\n");
                                }
                            }
                            if (dbUtils.isXFieldInPrint()) {
                                if (crItemDt.getString(26).trim().length() > 0) {
                                    sb.append((crItemDt.getDouble(27) > 0 ? String.format("%10s", crItemDt.getDouble(27)) : ""));
                                    sb.append((crItemDt.getDouble(28) > 0 ? String.format("%10s", crItemDt.getDouble(28)) : "") + "\n");
                                }
                            }
                            // The quantity prints through MRApplication.decimal with the unit
                            // after it, so 2 pieces show as the formatted number, a space and the
                            // unit.
                            sb.append(String.format("%10s", MRApplication.decimal.format(crItemDt.getDouble(3)) + " " + crItemDt.getString(5)));
                            // Qty 2 at rate 50 gives a gross of 100. With Vat 5 and VatAmt 5, the
                            // total row shows InTotalAmt, 105.00.
                            double EnteredRate = crItemDt.getDouble(6);
                            double EnteredTotal = crItemDt.getDouble(17);
                            sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", EnteredRate)));
                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", EnteredTotal)));
                            sb.append(String.format("%5s", MRApplication.decimal.format(crItemDt.getDouble(7))));
                            double VatAmt = crItemDt.getDouble(11);
                            sb.append(String.format("%9s", String.format("%." + currencyNOD + "f", VatAmt)) + "\n");
                            double total = crItemDt.getDouble(19);
                            sb.append(String.format("%48s", String.format("%." + currencyNOD + "f", total)) + "\n");
                        }
                    }

                    if (isFreeItem) {
                        sb.append("*Free Items" + "\n");
                        // The free section reprints each free quantity with its unit and leaves
                        // the money columns blank.
                        for (int i = 0; i < crItemDt.getCount(); i++) {
                            crItemDt.moveToPosition(i);
                            if (crItemDt.getDouble(4) > 0) {
                                sb.append(String.format("%-5s", "**"));
                                sb.append(String.format("%-43s", crItemDt.getString(1)) + "\n");
                                if (dbUtils.isLocNameInBtPrint()) {
                                    if (crItemDt.getString(24).trim().length() > 0) {
                                        sb.append(String.format("%-5s", ""));
                                        sb.append(String.format("%-43s", crItemDt.getString(24).trim()) + "\n");
                                    }
                                }
                                sb.append(String.format("%10s", MRApplication.decimal.format(crItemDt.getDouble(4)) + " " + crItemDt.getString(5)));
                                sb.append(String.format("%11s", ""));
                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%9s", "") + "\n");
                            }
                        }
                    }
                    sb.append(seperator);
                    crItemDt.close();
                    crSalesAMT.moveToPosition(0);

                    // The inclusive Sub Total, with its own separator, appears only with
                    // inclusive-rate printing.
                    if (dbUtils.isIncRateInPrint()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSalesAMT.getDouble(1))) + "\n");
                        sb.append(seperator);
                    }

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                    } else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Taxable Amt"));
                    }

                    sb.append(String.format("%8s", ":"));
                    // The exclusive total is labelled Sub Total or Taxable Amt by tax mode.
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesAMT.getDouble(0))) + "\n");
                    crSalesAMT.close();

                    for (int i = 0; i < crOtherCharges.getCount(); i++) {
                        crOtherCharges.moveToPosition(i);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crOtherCharges.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crOtherCharges.getDouble(2))) + "\n");
                    }
                    crOtherCharges.close();

                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // Total is the stored VoucherAmount.
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");

                    if (dbUtils.isAmtInWordsPrint()) {
                        sb.append(seperator);
                        // The amount in words is prefixed by the main currency name.
                        String amtDesc = dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crSales.getDouble(3));
                        sb.append("Amount(in words) : " + amtDesc + "\n");
                    }

                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if (dbUtils.isTaxSummaryInPrint()) {
                            // The same grouped tax query as the standard invoice. Each line's tax
                            // is rounded before summing.
                            Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                            if (crTax != null) {
                                if (crTax.getCount() > 0) {
                                    sb.append(String.format(seperator));
                                    sb.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    sb.append(String.format("%-10s", "Tax.Par"));
                                    sb.append(String.format("%19s", "Value"));
                                    sb.append(String.format("%19s", "Amount") + "\n");
                                    for (int i = 0; i < crTax.getCount(); i++) {
                                        crTax.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            // When isPartyStateValid holds, each rate prints as a CGST row and an
                                            // SGST row on the same taxable value. Otherwise a
                                            // single IGST row is printed. Without GST, the IGST
                                            // rate and amount are labelled VAT.
                                            if (dbUtils.isPartyStateValid(crSales.getInt(4), crSales.getString(5), SalesMode)) {
                                                sb.append(String.format("%-10s", "CGST@" + (crTax.getDouble(1)) + "%"));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");
                                                sb.append(String.format("%-10s", "SGST@" + (crTax.getDouble(2)) + "%"));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                            } else {
                                                sb.append(String.format("%-10s", "IGST@" + (crTax.getDouble(6)) + "%"));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                            }

                                        } else {
                                            // Without GST, each rate prints as a VAT row from the
                                            // IGST rate and amount.
                                            sb.append(String.format("%-10s", "VAT@" + (crTax.getDouble(6)) + "%"));
                                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }
                                    }
                                }
                                crTax.close();
                            }
                        }
                    }

                    if (!SalesMode.equals("Credit")) {
                        // Non-credit sales print their receipt mode, and "Account" is shown as
                        // Card.
                        String RecieptMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                        if (RecieptMode.length() > 0) {
                            sb.append(String.format(seperator));
                            sb.append(String.format("%-16s", "Payment Mode"));
                            sb.append(String.format("%-32s", (RecieptMode.equals("Account") ? "Card" : RecieptMode)) + "\n");
                            // POS sales list each split payment with its amount.
                            if (RecieptMode.equals("POS")) {
                                Cursor crPOSTrn = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPOSTrn != null) {
                                    for (int i = 0; i < crPOSTrn.getCount(); i++) {
                                        crPOSTrn.moveToPosition(i);
                                        sb.append(String.format("%-16s", crPOSTrn.getString(0).trim()));
                                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPOSTrn.getDouble(1))) + "\n");
                                    }
                                    crPOSTrn.close();
                                }
                            }
                        }
                    }

                    if (dbUtils.isLpoDetailsInPrint()) {
                        // The LPO details need a non-blank LPO number.
                        if (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            sb.append(String.format(seperator));
                            sb.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            sb.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }

                    if (dbUtils.isOutstandingInPrint()) {
                        sb.append("\n");
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%6s", ":"));
                        // Previous and current balances for the party at position 4.
                        double prevBalance = dbUtils.getOutstandingBeforeBill(crSales.getInt(4), Type, ID);
                        double curBalance = dbUtils.getOutstandingThroughBill(crSales.getInt(4), Type, ID);
                        // In this layout a negative balance takes the CR short name and a positive
                        // one the DR short name.
                        if (prevBalance < 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (prevBalance * -1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (prevBalance > 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance)) + "\n");
                        }
                        // Credit sales show the sale amount and, with a linked receipt, its
                        // amount, which is added to the balance before printing. -700 plus 300
                        // prints 400.00 followed by the CR short name.
                        if (SalesMode.equals("Credit")) {
                            sb.append(String.format("%-12s", "Sales AMT"));
                            sb.append(String.format("%6s", ":"));
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");

                            if (RecId > 0) {
                                sb.append(String.format("%-12s", "Rec.AMT"));
                                sb.append(String.format("%6s", ":"));
                                sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", PartAMT) + " " + getResources().getString(R.string.shortnameDR)) + "\n");

                                curBalance = curBalance + PartAMT;
                            }
                        }
                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%6s", ":"));
                        if (curBalance < 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (curBalance * -1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (curBalance > 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", curBalance) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", curBalance)) + "\n");
                        }
                    }

                    if (dbUtils.isNarrationInPrint()) {
                        // The narration is at position 16.
                        if (crSales.getString(16).trim().length() > 0) {
                            sb.append("\n");
                            sb.append("Narration : " + crSales.getString(16).trim());
                        }
                    }

                    // The sales declaration for this VchType prints when non-empty.
                    String msg = dbUtils.getVoucherDeclaration("SALES", crSales.getString(15));
                    if (msg.length() > 0) {
                        sb.append("\n");
                        sb.append(msg);
                    }

                    // Salesman and receiver signature fields in two 24-column halves.
                    if (dbUtils.isSalesmanNamePrint()) {
                        sb.append("\n");
                        sb.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesman()));
                        sb.append(String.format("%-24s", "R.NAME:") + "\n");
                        sb.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        sb.append(String.format("%-24s", "Mob:") + "\n");
                        sb.append(String.format("%-24s", "SIGN:"));
                        sb.append(String.format("%-24s", "SIGN:") + "\n");
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        // The print time is taken at build time.
                        Calendar c2 = Calendar.getInstance();
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(c2.getTime()) + "\n");
                    }
                }
                // Closed after the footer sections, which still read master columns.
                crSales.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

	// Builds the 48-column sales order receipt text into forcheck.
	private boolean creatSalesOrderData() {
		// res collects the order text before it is moved into forcheck at the end.
		StringBuilder res = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		Cursor crMaster;
		try {
			// Positions: 3 VoucherAmount, 5 Party, 6 to 8 addresses, 11 GSTIN, 13 VchType, 14
			// Narration and 15 DeliveryDate.
			crMaster = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
									+ "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party"
									+ ",ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State"
									+ ",VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID),
									dbUtils.getCompanyId() });
			// Same column layout as the sales item query, read from SalesOrderDetails.
			Cursor crDetails = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,"
									+ "sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
									+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
									+ this.currencyNOD
									+ ") "
									+ "ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
									+ this.currencyNOD
									+ ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,"
									+ "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,"
									+ "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),"
									+ "ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty"
									+ ",ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on "
									+ "sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
							new String[] { String.valueOf(ID) });

			// taxSeprate equal to 1 reads the "2" order ledger table.
			String strTaxSummary = "SalesOrderLedgerDetails";
			if (permissions.taxSeprate == 1) {
				strTaxSummary = "SalesOrderLedgerDetails2";
			}
			// Every non-zero order ledger row prints below the taxable amount.
			Cursor crLedgers = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ strTaxSummary
									+ " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) });
			// Exclusive and inclusive sums of the order lines, read at position 0.
			Cursor crDetailsTotal = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
							new String[] { String.valueOf(ID) });

			if (crMaster != null) {
				// Without an order row, nothing is built and the method returns true.
				if (crMaster.getCount() > 0) {
					res.delete(0, res.length());
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);

					res.append(StringUtils.center(crCompany.getString(3), 48)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0)
						res.append(StringUtils.center(crCompany.getString(4),
								48) + "\n");
					if (crCompany.getString(5).trim().length() > 0)
						res.append(StringUtils.center(crCompany.getString(5),
								48) + "\n");
					if (crCompany.getString(6).trim().length() > 0)
						res.append(StringUtils.center(crCompany.getString(6),
								48) + "\n");
					if (crCompany.getString(7).trim().length() > 0)
						res.append(StringUtils.center(
								"PIN " + crCompany.getString(7), 48) + "\n");
					String strCCSP = "";
					if (crCompany.getString(16).trim().length() > 0)
						strCCSP = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0) {
						if (strCCSP.trim().length() > 0)
							strCCSP += "," + crCompany.getString(18).trim();
						else
							strCCSP = crCompany.getString(18).trim();
					}
					if (strCCSP.trim().length() > 0)
						res.append(StringUtils.center(strCCSP, 48) + "\n");
					strCCSP = "";
					if (crCompany.getString(8).trim().length() > 0)
						strCCSP = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0) {
						if (strCCSP.trim().length() > 0)
							strCCSP += "," + crCompany.getString(9).trim();
						else
							strCCSP = crCompany.getString(9).trim();
					}
					if (strCCSP.trim().length() > 0)
						res.append(StringUtils.center(strCCSP, 48) + "\n");
					if (crCompany.getString(10).trim().length() > 0)
						res.append(StringUtils.center(crCompany.getString(10)
								.trim(), 48) + "\n");

					if (crCompany.getString(12).trim().length() > 0)
						res.append(StringUtils
								.center(
										(permissions.gstTax == 1 ? "GSTIN "
												: "TRN ")
												+ crCompany.getString(12)
														.trim(), 48)
								+ "\n");

					if (permissions.EXCS == 1
							&& crCompany.getString(39).trim().length() > 0)
						res.append(StringUtils.center(
								"EXCISE NO: " + crCompany.getString(39).trim(),
								48) + "\n");

					res.append("\n");
					res.append(StringUtils.center("SALES ORDER", 48) + "\n");

					res.append(seperator);
					res.append("NO." + crMaster.getString(0) + "\n");
					res.append(String.format("%-24s", "DATE "
							+ crMaster.getString(1)));
					res.append(String.format("%24s", "TIME "
							+ crMaster.getString(2)) + "\n");
					res.append(seperator);
					// Orders print the party or mailing name with no EnteredName substitution.
					res.append(String.format("%-10s", "Customer : "));
					res.append(crMaster.getString(5) + "\n");
					if (crMaster.getString(6).trim().length() > 0) {
						res.append(String.format("%-10s", ""));
						res.append(crMaster.getString(6) + "\n");
					}
					if (crMaster.getString(7).trim().length() > 0) {
						res.append(String.format("%-10s", ""));
						res.append(crMaster.getString(7) + "\n");
					}
					if (crMaster.getString(8).trim().length() > 0) {
						res.append(String.format("%-10s", ""));
						res.append(crMaster.getString(8) + "\n");
					}
					if (crMaster.getString(11).trim().length() > 0) {
						res.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN "
								: "TRN ")));
						res.append(crMaster.getString(11) + "\n");
					}
					res.append(seperator);
					// The consignee block comes from CustomisedUtils and is appended as returned.
					res.append(CustomisedUtils.getConsigneeAddressDetails(Type,
							permissions, db, crMaster, ID, 10, seperator));

					res.append(String.format("%-5s", "Sln"));

					// When gstTax is 1000 or isUnregisteredCompany() holds, lines show the plain name and the Unit
					// column. Otherwise they show name-HSN and the tax rate.
					if (permissions.gstTax == 1000  || dbUtils.isUnregisteredCompany()) {
						res.append(String.format("%-43s", "ItemName") + "\n");
					} else {
						res.append(String.format("%-43s", "ItemName-HSN")
								+ "\n");
					}

					// The XField header row appears when X quantity entry is enabled.
					if (dbUtils.hasXQtyEntry()) {
						res.append(String.format("%7s", dbUtils.getXField1Label()));
						res.append(String.format("%7s", "Count") + "\n");
					}
					res.append(String.format("%7s", "Qty"));
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						res.append(String.format("%6s", "Unit"));
					} else {
						res.append(String.format("%6s", "Tax"));
					}
					res.append(String.format("%13s", "Rate"));
					res.append(String.format("%5s", "Disc"));
					res.append(String.format("%17s", "Amount") + "\n");
					// With both-rate printing in a taxed mode, a second header row names Inc.Rate
					// and Inc.Amount.
					if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000  && !dbUtils.isUnregisteredCompany()) {
						res.append(String.format("%7s", ""));
						res.append(String.format("%6s", ""));
						res.append(String.format("%13s", "Inc.Rate"));
						res.append(String.format("%5s", ""));
						res.append(String.format("%17s", "Inc.Amount") + "\n");
					}
					res.append(seperator);
					boolean ifFreeItem = false;
					// Lines with a free quantity set ifFreeItem. Only lines with a paid quantity
					// print here.
					for (int i = 0; i < crDetails.getCount(); i++) {
						crDetails.moveToPosition(i);
						if (crDetails.getDouble(4) > 0)
							ifFreeItem = true;
						if (crDetails.getDouble(3) > 0) {
							// The serial is the cursor position plus one, so a skipped free-only
							// row leaves its number unused. If row 1 is free-only and row 2 is
							// paid, the paid row prints as 2.
							res.append(String.format("%-5s", "" + (i + 1)));
							if (permissions.gstTax == 1000  || dbUtils.isUnregisteredCompany()) {
								res.append(String.format("%-43s",
										crDetails.getString(1)) + "\n");
							} else {
								res.append(String.format(
										"%-43s",
										crDetails.getString(1) + "-"
												+ crDetails.getString(2))
										+ "\n");
							}
							if (dbUtils.isLocNameInBtPrint()
									&& crDetails.getString(24).trim()
											.length() > 0) {
								res.append(String.format("%-5s", ""));
								res.append(String.format(
										"%-43s",
										crDetails.getString(24).trim() + "")
										+ "\n");
							}
							if (dbUtils.isXFieldInPrint()
									&& (crDetails.getString(26).trim().length() > 0)) {
								res.append(crDetails.getDouble(27) > 0 ? String
										.format("%7s",
												crDetails.getDouble(27)) : "");
								res.append((crDetails.getDouble(28) > 0 ? String
										.format("%7s",
												crDetails.getDouble(28)) : "")
										+ "\n");

							}
							// Decimals come from ALTUNOD when the line unit is the item's second
							// unit, and from MUNOD otherwise.
							int nod = crDetails.getInt(22);
							if (crDetails.getString(5).trim()
									.equals(crDetails.getString(21))) {
								nod = crDetails.getInt(23);
							}
							res.append(String.format("%7s", String.format("%."
									+ nod + "f", crDetails.getDouble(3))));

							if (permissions.gstTax == 1000  || dbUtils.isUnregisteredCompany()) {
								res.append(String.format("%6s",
										crDetails.getString(5)));
							} else {
								res.append(String.format(
										"%6s",
										MRApplication.decimal.format(crDetails.getDouble(8))));
							}
							// The rate column shows the stored rate (position 6) and the amount
							// column the exclusive total (position 17).
							res.append(String.format(
									"%13s",
									String.format("%." + this.currencyNOD + "f",
											crDetails.getDouble(6))));
							res.append(String.format("%5s",
									MRApplication.decimal.format(crDetails.getDouble(10))));
							res.append(String.format(
									"%17s",
									String.format(
											"%." + this.currencyNOD + "f",
											crDetails.getDouble(17)))
									+ "\n");
							if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000  && !dbUtils.isUnregisteredCompany()) {
								double intRate = 0;
								double intConvRate = 0;
								// The inclusive rate divides InTotalAmt by ConvQty when RateUnit
								// equals FirstUnit, and by AConvQty otherwise. A zero divisor
								// leaves the rate at 0.
								if (crDetails.getString(35).equals(
										crDetails.getString(20))) {
									intConvRate = crDetails.getDouble(31);
								} else {
									intConvRate = crDetails.getDouble(33);
								}
								if (intConvRate > 0) {
									intRate = dbUtils.roundValue(
											(crDetails.getDouble(19) / intConvRate),
											this.currencyNOD);
								}
								res.append(String.format("%7s", ""));
								res.append(String.format("%6s", ""));
								res.append(String.format(
										"%13s",
										String.format("%." + this.currencyNOD
												+ "f", intRate)));
								res.append(String.format("%5s", ""));
								res.append(String.format(
										"%17s",
										String.format(
												"%." + this.currencyNOD + "f",
												crDetails.getDouble(19)))
										+ "\n");
							}
						}
					}

					// Free quantities are listed after the paid lines, marked "**", with blank
					// money columns.
					if (ifFreeItem) {
						res.append("*Free Items\n");
						for (int i = 0; i < crDetails.getCount(); i++) {
							crDetails.moveToPosition(i);
							if (crDetails.getDouble(4) > 0) {

								res.append(String.format("%-5s", "**"));
								res.append(String.format("%-43s",
										crDetails.getString(1)) + "\n");

								if (dbUtils.isLocNameInBtPrint()
										&& crDetails.getString(24).trim()
												.length() > 0) {
									res.append(String.format("%-5s", ""));
									res.append(String
											.format("%-43s", crDetails
													.getString(24).trim())
											+ "\n");
								}
								int nod = crDetails.getInt(22);
								if (crDetails.getString(5).trim()
										.equals(crDetails.getString(21))) {
									nod = crDetails.getInt(23);
								}
								res.append(String.format("%7s", String.format("%."
										+ nod + "f", crDetails.getDouble(4))));
								res.append(String.format("%6s", ""));
								res.append(String.format("%13s", ""));
								res.append(String.format("%5s", ""));
								res.append(String.format("%17s", "") + "\n");
							}
						}
					}

					res.append(seperator);
					// The details cursor is closed before the totals are read.
					crDetails.close();
					crDetailsTotal.moveToPosition(0);
					// The label is Sub Total in untaxed modes and Taxable Amt otherwise.
					if (permissions.gstTax == 1000  || dbUtils.isUnregisteredCompany()) {
						res.append(String.format("%-6s", ""));
						res.append(String.format("%-12s", "Sub Total"));
					} else {
						res.append(String.format("%-6s", ""));
						res.append(String.format("%-12s", "Taxable Amt"));
					}
					res.append(String.format("%8s", ":"));
					res.append(String.format(
							"%22s",
							String.format("%." + this.currencyNOD + "f",
									crDetailsTotal.getDouble(0)))
							+ "\n");

					crDetailsTotal.close();
					// Each ledger row prints its stored Amount.
					for (int i = 0; i < crLedgers.getCount(); i++) {
						crLedgers.moveToPosition(i);
						res.append(String.format("%-6s", ""));
						res.append(String.format("%-12s", crLedgers
								.getString(0).trim()));

						res.append(String.format("%8s", ":"));
						res.append(String.format(
								"%22s",
								String.format("%." + this.currencyNOD + "f",
										crLedgers.getDouble(2)))
								+ "\n");
					}
					crLedgers.close();
					res.append(String.format("%-6s", ""));
					res.append(String.format("%-12s", "Total"));
					// Total is the stored VoucherAmount of the order.
					res.append(String.format(
							"%30s",
							String.format("%." + this.currencyNOD + "f",
									crMaster.getDouble(3)) + "")
							+ "\n");

					// The narration needs the setting and a non-blank value at position 14.
					if (dbUtils.isNarrationInPrint()
							&& crMaster.getString(14).trim().length() > 0) {
						res.append("\n");
						res.append("Narration : "
								+ crMaster.getString(14).trim());
					}

					// The estimated delivery date prints whenever the stored value is non-blank,
					// with no setting involved.
					if (crMaster.getString(15).trim().length() > 0) {
						res.append("\n");
						res.append("Est Delivery Date : "
								+ crMaster.getString(15).trim());
					}

					// The ORDER declaration for this VchType is appended when non-empty.
					String str = dbUtils.getVoucherDeclaration("ORDER",
							crMaster.getString(13));
					if (str.length() > 0) {
						res.append("\n");
						res.append(str);
					}

					if (dbUtils.isPrintDateInBtPrinter()) {
						res.append("\n");
						res.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar
										.getInstance().getTime()) + "\n");
					}
				}
				crMaster.close();
			}
			forcheck.append(res);
			res.delete(0, res.length());
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

    /**
     * UAE-style sales order for SalesOrderMaster row ID, with the same quantity, rate, gross, tax
     * and total columns as the UAE invoice.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        Cursor crDetails,crLedger,crTotals;
        StringBuilder data = new StringBuilder();
        // The default registration label. Only gstTax equal to 1 replaces it with "GSTIN ".
        String gstNo = "TRN ";
        forcheck.delete(0, forcheck.length());
        try {
            String qry = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails" +
                    " from SalesOrderMaster  where _id =? and CompanyId=?";
            // The id is bound as text built with ID+"".
            Cursor cr = db.rawQuery(qry, new String[]{ID+"",dbUtils.getCompanyId()});

            qry="Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt," +
                    "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName," +
                    "im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"+
                    "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit" +
                    " from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?";
            // Same column layout as the sales item query, with im.ItemCode always at position 25.
            crDetails = db.rawQuery(qry, new String[]{ID+""});
            qry = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + (permissions.taxSeprate==1?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails") + " where MID=? and (Amount>0 OR Amount<0)";
            // Non-zero order ledger rows from the table chosen by taxSeprate.
            crLedger = db.rawQuery(qry, new String[]{ID+""});
            qry = "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?";
            // Exclusive and inclusive totals of the order lines.
            crTotals = db.rawQuery(qry, new String[]{ID+""});
            if (cr != null) {
                // Without an order row, nothing is appended and true is returned.
                if (cr.getCount() > 0) {
                    data.delete(0, data.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    data.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        data.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        data.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        data.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        data.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String Address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        Address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Address.trim().length() > 0)
                            Address = Address + "," + crCompany.getString(18).trim();
                        else
                            Address = crCompany.getString(18).trim();
                    }
                    if (Address.trim().length() > 0)
                        data.append(StringUtils.center(Address, 48) + "\n");

                    Address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Address.trim().length() > 0)
                            Address = Address + "," + crCompany.getString(9).trim();
                        else
                            Address = crCompany.getString(9).trim();
                    }
                    if (Address.trim().length() > 0)
                        data.append(StringUtils.center(Address, 48) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        data.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        data.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":gstNo) + crCompany.getString(12).trim(), 48) + "\n");
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        data.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48) + "\n");

                    data.append("\n");
                    data.append(StringUtils.center("SALES ORDER", 48) + "\n");
                    data.append(seperator);
                    data.append("NO." + cr.getString(0) + "\n");
                    data.append(String.format("%-24s", "DATE "+cr.getString(1)));
                    data.append(String.format("%24s", "TIME "+cr.getString(2)) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-10s", "Customer : "));
                    data.append(cr.getString(5) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        data.append(String.format("%-10s", (permissions.gstTax==1?"GSTIN ":gstNo)));
                        data.append(cr.getString(11) + "\n");
                    }
                    data.append(seperator);
                    data.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));
                    data.append(String.format("%-5s", "Sln"));
                    // Item lines show name and item code joined by a dash.
                    data.append(String.format("%-43s", "ItemName-Barcode")+"\n");
                    if(dbUtils.hasXQtyEntry()){
                        data.append(String.format("%10s", dbUtils.getXField1Label()));
                        data.append(String.format("%10s", "Count") + "\n");
                    }
                    // Qty 10, Rate 11, Gross AMT 13, Tax% 5 and TaxAMT 9 make one 48-column row,
                    // with the line total on the next row.
                    data.append(String.format("%10s", "Qty"));
                    data.append(String.format("%11s", "Rate"));
                    data.append(String.format("%13s", "Gross AMT"));
                    data.append(String.format("%5s", "Tax%"));
                    data.append(String.format("%9s", "TaxAMT")+"\n");
                    data.append(String.format("%48s", "Total")+"\n");
                    data.append(seperator);
                    boolean HasFree=false;
                    int slno=0;
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // A free quantity on any line enables the free section.
                        if(crDetails.getDouble(4)>0) HasFree=true;
                        if(crDetails.getDouble(3)>0){
                            // slno grows only for paid lines, so serials stay continuous even when
                            // free-only rows are skipped.
                            data.append(String.format("%-5s", (slno+=1)+""));
                            data.append(String.format("%-43s", crDetails.getString(1)+"-"+crDetails.getString(25))+"\n");
                            if(dbUtils.isLocNameInBtPrint() && crDetails.getString(24).trim().length()>0){
                                data.append(String.format("%-5s", ""));
                                data.append(String.format("%-43s", crDetails.getString(24).trim())+"\n");
                            }
                            if(dbUtils.isXFieldInPrint() && crDetails.getString(26).trim().length()>0){
                                data.append(crDetails.getDouble(27)>0?String.format("%10s", crDetails.getDouble(27)):"");
                                data.append((crDetails.getDouble(28)>0?String.format("%10s", crDetails.getDouble(28)):"")+"\n");
                            }
                            // The quantity prints through MRApplication.decimal, followed by a
                            // space and the unit.
                            data.append(String.format("%10s", MRApplication.decimal.format(crDetails.getDouble(3))+" "+crDetails.getString(5)));

                            double dRate=crDetails.getDouble(6);
                            double dGross=crDetails.getDouble(17);
                            data.append(String.format("%11s",String.format("%."+currencyNOD+"f", dRate )));
                            data.append(String.format("%13s",String.format("%."+currencyNOD+"f", dGross)));
                            data.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(7))));
                            data.append(String.format("%9s",String.format("%."+currencyNOD+"f", crDetails.getDouble(11)))+"\n");
                            // The total row shows InTotalAmt, the line total including VAT and
                            // CESS.
                            data.append(String.format("%48s",String.format("%."+currencyNOD+"f", crDetails.getDouble(19)))+"\n");
                        }
                    }
                    if(HasFree){
                        data.append("*Free Items"+"\n");
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);
                            if(crDetails.getDouble(4)>0){
                                data.append(String.format("%-5s","**"));
                                data.append(String.format("%-43s", crDetails.getString(1))+"\n");
                                if(dbUtils.isLocNameInBtPrint() && crDetails.getString(24).trim().length()>0){
                                    data.append(String.format("%-5s", ""));
                                    data.append(String.format("%-43s", crDetails.getString(24).trim())+"\n");
                                }
                                // decimals of the free quantity follow the unit it is entered in
                                int nod=crDetails.getInt(22);
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21))) nod=crDetails.getInt(23);
                                // The free quantity prints with its unit, and the money columns
                                // stay blank.
                                data.append(String.format("%10s", String.format("%."+nod+"f", crDetails.getDouble(4))+" "+crDetails.getString(5)));
                                data.append(String.format("%11s",""));
                                data.append(String.format("%13s",""));
                                data.append(String.format("%5s",""));
                                data.append(String.format("%9s","")+"\n");
                            }
                        }
                    }
                    data.append(seperator);
                    // The details cursor is closed once both passes are done.
                    crDetails.close();

                    crTotals.moveToPosition(0);
                    // "Sub Total" is used when gstTax is 1000 or isUnregisteredCompany() holds; otherwise the same
                    // figure is labelled "Taxable Amt".
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Sub Total"));
                    }else {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Taxable Amt"));
                    }
                    data.append(String.format("%8s", ":"));
                    // The exclusive sum prints under the label chosen above.
                    data.append(String.format("%22s",String.format("%."+currencyNOD+"f", crTotals.getDouble(0)))+"\n");
                    crTotals.close();
                    // Each non-zero ledger row prints its stored amount.
                    for (int i = 0; i < crLedger.getCount(); i++) {
                        crLedger.moveToPosition(i);
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", crLedger.getString(0).trim()));
                        data.append(String.format("%8s", ":"));
                        data.append(String.format("%22s",String.format("%."+currencyNOD+"f", crLedger.getDouble(2)))+"\n");
                    }
                    crLedger.close();
                    data.append(String.format("%-6s", ""));
                    data.append(String.format("%-12s", "Total"));
                    // Total is the order's stored VoucherAmount.
                    data.append(String.format("%30s",String.format("%."+currencyNOD+"f", cr.getDouble(3)))+"\n");
                    if(dbUtils.isNarrationInPrint() && cr.getString(14).trim().length()>0 ) {
                        data.append("\n");
                        data.append("Narration : "+cr.getString(14).trim());
                    }
                    // The delivery date prints whenever it is non-blank.
                    if (cr.getString(15).trim().length() > 0){
                        data.append("\n");
                        data.append("Est Delivery Date : "+cr.getString(15).trim());
                    }
                    // The ORDER declaration for this VchType closes the text when non-empty.
                    String footer=dbUtils.getVoucherDeclaration("ORDER",cr.getString(13));
                    if(footer.length()>0){
                        data.append("\n");
                        data.append(footer);
                    }
                    if(dbUtils.isPrintDateInBtPrinter()) {
                        data.append("\n");
                        data.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            forcheck.append(data);
            data.delete(0, data.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
    /**
     * Short order slip with no company header, prices or totals. It shows only number, date,
     * customer and the combined quantity of each line.
     */
    private boolean creatSalesOrderDetailsData() {
        Cursor crDetails;
        StringBuilder data = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String qry = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate" +
                    " from SalesOrderMaster  where _id =? and CompanyId=?";
            // Positions read: 0 VoucherNo, 1 date, 2 time and 5 Party.
            Cursor cr = db.rawQuery(qry, new String[]{ID+"",dbUtils.getCompanyId()});
            qry="Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total" +
                    " from SalesOrderDetails  where MID=?";

            // Detail positions read: 1 ItemName, 3 Qty and 4 fQty.
            crDetails = db.rawQuery(qry, new String[]{ID+""});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    data.delete(0, data.length());
                    cr.moveToPosition(0);
                    // A blank line leads, because no company header sits above the title.
                    data.append("\n");
                    // The title is centred to 32 columns rather than the 48 used elsewhere.
                    data.append(StringUtils.center("SALES ORDER", 32) + "\n");
                    data.append(seperator);
                    data.append("NO." + cr.getString(0) + "\n");
                    data.append(String.format("%-24s", "DATE "+cr.getString(1)));
                    data.append(String.format("%24s", "TIME "+cr.getString(2)) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-10s", "Customer : "));
                    data.append(cr.getString(5) + "\n");
                    data.append(seperator);
                    // Sln 5, ItemName 36 and Qty 7 make 48 columns.
                    data.append(String.format("%-5s", "Sln"));
                    data.append(String.format("%-36s", "ItemName"));
                    data.append(String.format("%7s", "Qty")+"\n");
                    data.append(seperator);
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // Every detail row is numbered, including rows that only carry a free
                        // quantity.
                        data.append(String.format("%-5s", (i + 1) + ""));
                        data.append(String.format("%-36s", crDetails.getString(1)));
                        // Paid and free quantities are added, so Qty 10 with fQty 2 prints 12.
                        data.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3) + crDetails.getDouble(4)))+"\n");
                    }
                    data.append(seperator);
                    crDetails.close();
                }
                cr.close();
            }
            forcheck.append(data);
            data.delete(0, data.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Builds the sales report text for the thermal printer and stores it in the forcheck buffer.
     */
    private boolean creatSalesReportData() {

        // sb collects the report text before it is appended to forcheck.
        StringBuilder sb = new StringBuilder();

        forcheck.delete(0, forcheck.length());

        try {

            // FILTER picks the CASH or CREDIT condition below and is printed as the report mode.
            String mFilter = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID", 0);
            String lName = getIntent().getStringExtra("LNAME");
            String fDate = getIntent().getStringExtra("FROMDATE");
            String tDate = getIntent().getStringExtra("TODATE");

            // An empty mFilterName makes both LIKE patterns '%%', which match any non-null
            // VoucherNo or Party.
            String mFilterName = "";

            String mFilterSts = " ";
            // XREQUEST 1 limits the report to one party, by PartyID when LID is positive and
            // otherwise by exact name with quotes doubled.
            if (xRequest == 1) {
                if (ledgerID > 0) {
                    mFilterSts = " AND PartyID=" + ledgerID + " ";
                } else {
                    mFilterSts = " AND Party='" + String.valueOf(lName).replace("'", "''") + "' AND (VoucherNo like '%" + mFilterName + "%' OR Party like '%" + mFilterName + "%') ";
                }
            } else {
                mFilterSts = " AND (VoucherNo like '%" + mFilterName + "%' OR Party like '%" + mFilterName + "%') ";
            }

            String cross_filt = "";
            // With GSW equal to 1, only the current godown's sales are included, compared
            // case-insensitively.
            if (permissions.GSW == 1) {
                cross_filt = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            } else {
                cross_filt = " ";
            }

            String mode_sts = " ";
            // CASH and CREDIT add an exact SalesMode condition. Any other filter adds nothing.
            switch (mFilter) {
                case "CASH":
                    mode_sts = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    mode_sts = " AND SalesMode='Credit' ";
                    break;
            }

            // Positions: 2 date, 3 VoucherNo, 4 Party, 5 VoucherAmount and 7 SalesMode. For the
            // Cash party, Party is replaced by EnteredName when that is non-empty.
            String query1 = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " ORDER BY _id desc";
            Cursor voucherCursor = db.rawQuery(query1, new String[]{fDate, tDate, (dbUtils.getCompanyId()), dbUtils.getAppUser()});

            String query1_1 = "SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " ORDER BY _id desc";
            // SUM(1) counts the matching vouchers and SUM(VoucherAmount) totals them.
            Cursor voucherCursorSUM = db.rawQuery(query1_1, new String[]{fDate, tDate, (dbUtils.getCompanyId()), dbUtils.getAppUser()});

            String query1_2 = "SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " ORDER BY _id desc) GROUP BY Unit";
            db.rawQuery(query1_2, new String[]{fDate, tDate, (dbUtils.getCompanyId()), dbUtils.getAppUser()}).close();

            String query2 = "SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,0 as orderv FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " GROUP BY SalesMode ORDER BY SalesMode";
            // One row per SalesMode with amount and count. The constant columns child 0 and orderv
            // 0 match the layout of the split query below.
            Cursor voucherCursorMode = db.rawQuery(query2, new String[]{fDate, tDate, (dbUtils.getCompanyId()), dbUtils.getAppUser()});
            // With CD2 equal to 1 or POS collection, each mode row (child 0) is followed by rows
            // that split cash sales by payment mode (child 1). A sale with no split falls back to
            // its own mode and amount. Sorting by orderv then child puts non-credit groups first
            // and credit last.
            if (Utils.getUserSettings().CD2 == 1 || dbUtils.isPosCollection()) {
                String query2_1 = "SELECT * FROM (SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " GROUP BY SalesMode UNION SELECT SalesMode,SUM(VoucherAmount),SUM(1),1 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM(SELECT ifnull(PaymentMode,SalesMode) SalesMode,ifnull(Amount,sm.VoucherAmount) as VoucherAmount FROM SalesMaster sm LEFT JOIN SalesPaymentModeDetails spd on sm._id=spd.MID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and sm.CompanyID=? and UserId=? and SalesMode='Cash' " + mFilterSts + mode_sts + cross_filt + ") GROUP BY SalesMode) ORder By orderv,child";
                // The union has two halves with their own placeholders, so the four filter values
                // are bound twice.
                voucherCursorMode = db.rawQuery(query2_1, new String[]{fDate, tDate, (dbUtils.getCompanyId()), dbUtils.getAppUser(), fDate, tDate, (dbUtils.getCompanyId()), dbUtils.getAppUser()});
            }

            if (voucherCursor != null) {
                // With no sales in range, nothing is built, though the report cursors are still
                // closed.
                if (voucherCursor.getCount() > 0) {

                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }

                    String gTOS = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        gTOS += crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (gTOS.trim().length() > 0) {
                            gTOS += "," + crCompany.getString(18).trim();
                        } else {
                            gTOS += crCompany.getString(18).trim();
                        }
                    }
                    if (gTOS.trim().length() > 0) {
                        sb.append(StringUtils.center(gTOS, 48) + "\n");
                    }

                    String cSC = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        cSC += crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (cSC.trim().length() > 0) {
                            cSC += "," + crCompany.getString(9).trim();
                        } else {
                            cSC = crCompany.getString(9).trim();
                        }
                    }
                    if (cSC.trim().length() > 0) {
                        sb.append(StringUtils.center(cSC, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }

                    sb.append("\n");

                    sb.append(StringUtils.center("SALES REPORT", 48) + "\n");

                    sb.append(seperator);

                    sb.append("Godown : " + (dbUtils.getGodown()) + "\n");
                    // MODE prints the raw filter value.
                    sb.append("MODE : " + mFilter + "\n");
                    // The date range line uses the strings as passed.
                    sb.append(String.format("%-48s", "DATE : " + fDate + " to " + tDate) + "\n");
                    if (lName.trim().length() > 0) {
                        sb.append(String.format("%-48s", "LNAME : " + lName) + "\n");
                    }

                    // Particulars 15, Count 10 and Amount 17 after a 6-space indent make 48
                    // columns.
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-15s", "Particulars"));
                    sb.append(String.format("%10s", "Count"));
                    sb.append(String.format("%17s", "Amount") + "\n");

                    voucherCursorSUM.moveToPosition(0);

                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-15s", "Total"));

                    // The total count and amount come from the single aggregate row.
                    sb.append(String.format("%10s", voucherCursorSUM.getString(1)));
                    sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", voucherCursorSUM.getDouble(0))) + "\n");

                    voucherCursorSUM.moveToPosition(1);

                    if (voucherCursorMode != null) {
                        for (int i = 0; i < voucherCursorMode.getCount(); i++) {
                            voucherCursorMode.moveToPosition(i);
                            sb.append(String.format("%-6s", ""));
                            // Mode rows print name, count and amount. Split rows are indented two
                            // spaces and leave the count blank.
                            if (voucherCursorMode.getInt(3) == 0) {
                                sb.append(String.format("%-15s", voucherCursorMode.getString(0)));
                                sb.append(String.format("%10s", voucherCursorMode.getString(2)));
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", voucherCursorMode.getDouble(1))) + "\n");
                            } else {
                                sb.append(String.format("%-15s", "  " + voucherCursorMode.getString(0)));
                                sb.append(String.format("%10s", ""));
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", voucherCursorMode.getDouble(1))) + "\n");
                            }
                        }
                        voucherCursorMode.close();
                    }

                    sb.append(seperator);

                    // A single-party report prints only the mode on each entry's first line,
                    // otherwise party and mode.
                    if (xRequest == 1) {
                        sb.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        sb.append(String.format("%-40s", "Party"));
                        sb.append(String.format("%8s", "Mode") + "\n");
                    }
                    // Each entry's second line is DATE 12, VchNo 21 and Amount 15.
                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-21s", "VchNo"));
                    sb.append(String.format("%15s", "Amount") + "\n");

                    sb.append(seperator);

                    for (int x = 0; x < voucherCursor.getCount(); x++) {
                        voucherCursor.moveToPosition(x);

                        // Each voucher takes two lines, so this layout has to match the two header
                        // rows above.
                        if (xRequest == 1) {
                            sb.append(String.format("%-42s", voucherCursor.getString(7).trim()) + "\n");
                        } else {
                            sb.append(String.format("%-40s", voucherCursor.getString(4).trim()));
                            sb.append(String.format("%8s", voucherCursor.getString(7).trim()) + "\n");
                        }
                        sb.append(String.format("%-12s", voucherCursor.getString(2).trim()));
                        sb.append(String.format("%-21s", voucherCursor.getString(3).trim()));
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", voucherCursor.getDouble(5))) + "\n");
                    }

                    sb.append(seperator);
                }
                voucherCursor.close();
            }

            // Closed outside the count check, so it is released even when no sales matched.
            voucherCursorSUM.close();
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

        return true;

    }

    /**
     * Prints the SalesReturnMaster row ID with quantities, rates, the taxable total, ledgers, the
     * total and optional balances. It also stores the return's IRN values for onPrintData.
     */
    private boolean creatSalesReturnData() {
        // Stays false unless the whole build finishes. Unlike the other builders, the catch below
        // does not return early.
        boolean success = false;
        // Registration label for non-GST tax modes.
        String trn = "TRN ";
        StringBuilder strBuilder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Positions: 3 VoucherAmount, 4 PartyID, 5 Party, 6 to 8 addresses, 11 GSTIN and 13
            // Narration. ReturnMode defaults to Credit.
            Cursor crMast = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party" +
                    ",ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration," +
                    "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Position 3 adds Qty and DQty, 4 is RPQty, 5 Unit, 6 Rate, 17 total and 22 LItemName.
            Cursor crDet = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});
            db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)}).close();
            // taxSeprate equal to 1 selects the "2" return ledger table.
            String vatLedDetTbl=permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
            Cursor crLed = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+vatLedDetTbl+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // The exclusive total of the return lines is read at position 0.
            Cursor crSRTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crMast != null) {
                if (crMast.getCount() > 0) {
                    strBuilder.delete(0, strBuilder.length());

                    crCompany.moveToPosition(0);

                    crMast.moveToPosition(0);
                    // Kept in fields for onPrintData, which prints the sales-return IRN block from
                    // them.
                    RTINDEIDetails = crMast.getString(crMast.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMast.getString(crMast.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMast.getString(crMast.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    strBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        strBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        strBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        strBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        strBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    // Joins positions 16 and 18 with a comma, keeping whichever is non-blank. Both
                    // blank gives an empty string and no line.
                    String extraAdd = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                    extraAdd = crCompany.getString(18).trim().length() > 0 ? (extraAdd.trim().length() > 0 ? extraAdd + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim()) : extraAdd;
                    if (extraAdd.trim().length() > 0)
                        strBuilder.append(StringUtils.center(extraAdd, 48) + "\n");
                    // The same join for positions 8 and 9.
                    String mobAdd = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                    mobAdd = crCompany.getString(9).trim().length() > 0 ? (mobAdd.trim().length() > 0 ? mobAdd + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim()) : mobAdd;
                    if (mobAdd.trim().length() > 0)
                        strBuilder.append(StringUtils.center(mobAdd, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        strBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        strBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : trn) + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        strBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    strBuilder.append("\n");
                    strBuilder.append(StringUtils.center("SALES RETURN", 48) + "\n");
                    strBuilder.append(seperator);
                    strBuilder.append("NO." + crMast.getString(0) + "\n");
                    strBuilder.append(String.format ("%-24s", ("DATE " + crMast.getString(1))));
                    strBuilder.append(String.format ("%24s", "TIME " + crMast.getString(2)) + "\n");

                    // The return mode line appears only when cash sale returns are enabled.
                    if (dbUtils.isCashSaleReturn())
                        strBuilder.append("MODE :" + crMast.getString(crMast.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    strBuilder.append(seperator);
                    strBuilder.append(String.format ("%-10s", "Customer : "));
                    // The customer is the party or mailing name from position 5.
                    strBuilder.append(crMast.getString(5) + "\n");
                    if (crMast.getString(6).trim().length() > 0) {
                        strBuilder.append(String.format ("%-10s","")); strBuilder.append(crMast.getString(6) + "\n");
                    }
                    if (crMast.getString(7).trim().length() > 0) {
                        strBuilder.append(String.format ("%-10s","")); strBuilder.append(crMast.getString(7) + "\n");
                    }
                    if (crMast.getString(8).trim().length() > 0) {
                        strBuilder.append(String.format ("%-10s","")); strBuilder.append(crMast.getString(8) + "\n");
                    }
                    if (crMast.getString(11).trim().length() > 0) {
                        strBuilder.append(String.format ("%-10s",(permissions.gstTax == 1 ? "GSTIN " : trn))); strBuilder.append(crMast.getString(11) + "\n");
                    }
                    strBuilder.append(seperator);
                    strBuilder.append(String.format ("%-5s","Sln"));strBuilder.append(String.format ("%-43s","ItemName") + "\n");
                    // With RP quantities on, the columns are RTQty and RP.Qty. Otherwise the first
                    // is blank and the second is RTQty. Together with Unit 6, Rate 10 and Amount
                    // 14 they make 48 columns.
                    if (dbUtils.isRpQty()) { strBuilder.append(String.format ("%9s","RTQty"));  strBuilder.append(String.format ("%9s","RP.Qty"));}
                    else { strBuilder.append(String.format ("%9s","")); strBuilder.append(String.format ("%9s","RTQty")); }
                    strBuilder.append(String.format ("%6s","Unit"));strBuilder.append(String.format ("%10s","Rate")); strBuilder.append(String.format ("%14s","Amount") + "\n");strBuilder.append(seperator);
                    int i = 0;
                    while (i < crDet.getCount()) {
                        crDet.moveToPosition(i);
                        // i is raised before the serial is printed, so numbering starts at 1 and
                        // counts every row.
                        i++;
                        strBuilder.append(String.format ("%-5s",("" + i)));strBuilder.append(String.format ("%-43s",(crDet.getString(1))) + "\n");
                        // The LItemName line is printed only when dbUtils.isLocNameInBtPrint() is true and the
                        // value is non-empty.
                        if(dbUtils.isLocNameInBtPrint() && !crDet.getString(22).trim().isEmpty()) {
                            strBuilder.append(String.format ("%-5s","")); strBuilder.append(String.format ("%-43s",crDet.getString(22).trim()) + "\n");
                        }

                        // The returned quantity, Qty plus DQty, and the RP quantity go in the same
                        // two 9-wide slots as their headers.
                        if (dbUtils.isRpQty()) {strBuilder.append(String.format ("%9s",(MRApplication.decimal.format(crDet.getDouble(3))))); strBuilder.append(String.format ("%9s",MRApplication.decimal.format(crDet.getDouble(4)))); }
                        else { strBuilder.append(String.format ("%9s","")); strBuilder.append(String.format ("%9s",MRApplication.decimal.format(crDet.getDouble(3))));}
                        strBuilder.append(String.format ("%6s",(crDet.getString(5))));
                        // Rate is the stored rate, and Amount is the exclusive line total.
                        strBuilder.append(String.format ("%10s",(String.format("%." + currencyNOD + "f", crDet.getDouble(6)))));
                        strBuilder.append(String.format ("%14s",(String.format("%." + currencyNOD + "f", crDet.getDouble(17)))) + "\n");

                    }
                    strBuilder.append(seperator);
                    crDet.close();
                    crSRTotal.moveToPosition(0);

                    // The label depends on tax mode, and the value is the same exclusive sum
                    // either way.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        strBuilder.append(String.format ("%-6s","")); strBuilder.append(String.format ("%-12s","Sub Total")); strBuilder.append(String.format ("%8s",":")); strBuilder.append(String.format ("%22s",(String.format("%." + currencyNOD + "f", crSRTotal.getDouble(0))))  + "\n");
                    }
                    else {
                        strBuilder.append(String.format ("%-6s","")); strBuilder.append(String.format ("%-12s","Taxable Amt")); strBuilder.append(String.format ("%8s",":")); strBuilder.append(String.format ("%22s",(String.format("%." + currencyNOD + "f", crSRTotal.getDouble(0))))  + "\n");
                    }

                    crSRTotal.close();
                    // Every non-zero return ledger prints its stored amount.
                    for (int i1 = 0; i1 < crLed.getCount(); i1++) {
                        crLed.moveToPosition(i1);
                        strBuilder.append(String.format ("%-6s","")); strBuilder.append(String.format ("%-12s",(crLed.getString(0)).trim())); strBuilder.append(String.format ("%8s",":")); strBuilder.append(String.format ("%22s",(String.format("%." + currencyNOD + "f", crLed.getDouble(2)))) + "\n");
                    }
                    crLed.close();
                    // Total is the stored VoucherAmount of the return.
                    strBuilder.append(String.format ("%-6s","")); strBuilder.append(String.format ("%-12s","Total")); strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", crMast.getDouble(3)))) + "\n");

                    if (dbUtils.isOutstandingInPrint()) {
                        strBuilder.append("\n");
                        strBuilder.append(String.format ("%-12s","Prev.Balance")); strBuilder.append(String.format ("%6s",":"));
                        // Balances before and through this return for the party at position 4.
                        double prevBal = dbUtils.getOutstandingBeforeBill(crMast.getInt(4),Type,ID);
                        double currBal = dbUtils.getOutstandingThroughBill(crMast.getInt(4),Type,ID);
                        // A negative balance prints its absolute value with the Cr resource
                        // string, and a positive one with Dr.
                        if(prevBal<0) strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", prevBal*-1.00))+" "+ getResources().getString(R.string.Cr)) + "\n");
                        else if(prevBal>0) strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", prevBal))+" "+ getResources().getString(R.string.Dr)) + "\n");
                        else strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", prevBal))) + "\n");
                        strBuilder.append(String.format ("%-12s","Balance")); strBuilder.append(String.format ("%6s",":"));
                        if(currBal<0) strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", currBal*-1.00))+" "+ this.getResources().getString(R.string.Cr)) + "\n");
                        else if(currBal>0) strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", currBal))+" "+ this.getResources().getString(R.string.Dr)) + "\n");
                        else strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", currBal))) + "\n");
                    }

                    // The narration at position 13 needs the setting and a non-blank value.
                    if (dbUtils.isNarrationInPrint() && crMast.getString(13).trim().length() > 0) {
                        strBuilder.append("\n");
                        strBuilder.append("Narration : " + crMast.getString(13).trim());
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {strBuilder.append("\n"); strBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");}
                }
                crMast.close();
            }
            // Reached only when nothing above threw, so true signals a finished build.
            success = true;
            forcheck.append(strBuilder);
            strBuilder.delete(0, strBuilder.length());
        } catch (Exception ex) {
            // An exception leaves success false, and the error shows in tvMessage.
            tvMessage.setText(ex.toString());
        }
        return success;
    }


    /**
     * Prints an item stock list for the current godown or the main location. Columns are detailed
     * or summary, with optional rate and value and a value total. Rows come from ItemMaster joined
     * to ItemMasterStock.
     */
    private boolean creatStockItemData() {
        StringBuilder Strbuld = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            Cursor dt;
            // The defaults when the extras are missing are: godown report, summary layout, no
            // available-stock filter.
            boolean ISGODOWN = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean ISGODOWNSUMMARY = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean AVAILABLESTOCK = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            // FILTER is matched as a substring of item name or code, and a non-blank value is
            // echoed on the report.
            String FILTER = getIntent().getStringExtra("FILTER");

            String FLT = "";
            String RATE = "ifnull(im.ClosingRate,0)";
            // Closing stock defaults to CLQty. Missing stock rows read as 0 through ifnull.
            String strStock = "ifnull(ims.CLQty,0)";
            // When dbUtils.isNegativeStock() is true, only the AVAILABLESTOCK extra turns on the
            // positive-closing-stock condition. Otherwise the condition always applies.
            if (dbUtils.isNegativeStock()) {
                if (AVAILABLESTOCK) {
                    FLT = " and ims.CLQty>0 ";
                }
            } else {
                FLT = " and ims.CLQty>0 ";
            }
            // The main location reads MLSTKQty instead of CLQty. Under the same rule keyed on
            // dbUtils.isOrderNegStk(), an MLSTKQty condition replaces the CLQty one rather than adding to it.
            if (!ISGODOWN) {
                strStock = "ifnull(ims.MLSTKQty,0)";
                if (dbUtils.isOrderNegStk()) {
                    if (AVAILABLESTOCK) {
                        FLT = " and ims.MLSTKQty>0 ";
                    }
                } else {
                    FLT = " and ims.MLSTKQty>0 ";
                }
            }

            // With dbUtils.isSalesRate(), LocalLed is used as the rate when it is above zero, and SalesRate
            // otherwise. For example, LocalLed 0 and SalesRate 12.5 give 12.5. Without isSalesRate() the
            // rate is ClosingRate.
            if (dbUtils.isSalesRate())
                RATE = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";

            // Positions: 2 ItemName, 3 Unit, 4 OpeningQty, 5 STINQty, 6 SQty, 7 SRQty, 8 STOUT, 9
            // the chosen stock column, 10 DQty, 11 MUNOD and 12 the chosen rate.
            String strQuery = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),";
            strQuery = strQuery + "ifnull(ims.STOUT,0)," + strStock + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + RATE + " FROM ItemMaster im";
            // Stock rows are joined for the current godown, name compared case-insensitively. When
            // a stock condition is active, items without a stock row drop out, since NULL > 0 is
            // not true.
            strQuery = strQuery + " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE ";
            // Only items whose UpdateStatus is 0 and whose name or code contains the filter are
            // listed, sorted by name.
            strQuery = strQuery + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + FLT + " ";
            strQuery = strQuery + " ORDER BY im.ItemName";
            dt = MRApplication.db.rawQuery(strQuery, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + FILTER + "%", "%" + FILTER + "%"});

            Cursor crSummary;
            // The value total is the sum of stock times rate over the same rows, so it matches the
            // per-row values printed below.
            String strSummary = "SELECT SUM(" + strStock + "*" + RATE + ") FROM ItemMaster im";
            strSummary = strSummary + " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE ";
            strSummary = strSummary + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + FLT + " ";
            strSummary = strSummary + " ORDER BY im.ItemName";
            crSummary = MRApplication.db.rawQuery(strSummary, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + FILTER + "%", "%" + FILTER + "%"});

            if (dt != null) {
                // With no matching items, nothing is built and true is returned.
                if (dt.getCount() > 0) {
                    Strbuld.delete(0, Strbuld.length());

                    crCompany.moveToPosition(0);
                    Strbuld.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        Strbuld.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String Addline = "";
                    if (crCompany.getString(16).trim().length() > 0) Addline = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(18).trim();
                        else
                            Addline = crCompany.getString(18).trim();
                    }
                    if (Addline.trim().length() > 0) Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    Addline = "";
                    if (crCompany.getString(8).trim().length() > 0) Addline = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(9).trim();
                        else
                            Addline = crCompany.getString(9).trim();
                    }
                    if (Addline.trim().length() > 0)
                        Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        Strbuld.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        Strbuld.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    Strbuld.append("\n");
                    Strbuld.append(StringUtils.center("ITEM REPORT", 48) + "\n");
                    Strbuld.append(seperator);
                    // Shows dbUtils.getGodown(), the value bound as the godown, for godown reports, and
                    // "Main Location" otherwise.
                    Strbuld.append("Godown : " + (ISGODOWN ? dbUtils.getGodown() : "Main Location") + "\n");
                    // The timestamp comes from the database's current time, not the device clock.
                    Strbuld.append(String.format("%-48s", "DATE TIME : " + dbUtils.getDatabaseNow()) + "\n");
                    if (FILTER.trim().length() > 0)
                        Strbuld.append("Contains : " + FILTER + "\n");
                    Strbuld.append(seperator);
                    // Sln 5, ItemName 35 and Unit 8 make 48 columns.
                    Strbuld.append(String.format("%-5s", "Sln"));
                    Strbuld.append(String.format("%-35s", "ItemName"));
                    Strbuld.append(String.format("%8s", "Unit") + "\n");
                    // Only a non-summary godown report shows the six movement columns at 8 each.
                    // Every other case shows just closing stock, right-aligned across the line.
                    if (ISGODOWN) {
                        if (!ISGODOWNSUMMARY) {
                            Strbuld.append(String.format("%8s", "O.STK"));
                            Strbuld.append(String.format("%8s", "S.IN"));
                            Strbuld.append(String.format("%8s", "S.OUT"));
                            Strbuld.append(String.format("%8s", "SALES"));
                            Strbuld.append(String.format("%8s", "S.RT"));
                            Strbuld.append(String.format("%8s", "D.STK") + "\n");
                            // With stock values on, a second row shows closing stock, rate and
                            // value across 8, 12, 12 and 16 columns.
                            if (dbUtils.isItemStockWithValue()) {
                                Strbuld.append(String.format("%8s", ""));
                                Strbuld.append(String.format("%12s", "C.STK"));
                                Strbuld.append(String.format("%12s", "RATE"));
                                Strbuld.append(String.format("%16s", "C.VALUE") + "\n");
                            } else {
                                Strbuld.append(String.format("%48s", "C.STK") + "\n");
                            }
                        } else {
                            Strbuld.append(String.format("%48s", "C.STK") + "\n");
                        }
                    } else {
                        Strbuld.append(String.format("%48s", "C.STK") + "\n");
                    }
                    Strbuld.append(seperator);
                    for (int c = 0; c < dt.getCount(); c++) {
                        dt.moveToPosition(c);
                        Strbuld.append(String.format("%-5s", "" + (c + 1)));
                        Strbuld.append(String.format("%-35s", dt.getString(2)));
                        Strbuld.append(String.format("%8s", dt.getString(3)) + "\n");
                        if (ISGODOWN) {
                            if (!ISGODOWNSUMMARY) {
                                // Quantities use the item's MUNOD decimals, so with MUNOD 0 a
                                // stock of 5 prints "5".
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(4))));
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(5))));
                                // The third movement column is STOUT (position 8), placed before
                                // sales and returns to match the header order.
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(8))));
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(6))));
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(7))));
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(10))) + "\n");
                                if (dbUtils.isItemStockWithValue()) {
                                    Strbuld.append(String.format("%8s", ""));
                                    Strbuld.append(String.format("%12s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(9))));
                                    Strbuld.append(String.format("%12s", String.format("%." + currencyNOD + "f", dt.getDouble(12))));
                                    // The value is closing stock times rate, so 4 at 12.5 gives
                                    // 50.00.
                                    Strbuld.append(String.format("%16s", String.format("%." + currencyNOD + "f", dt.getDouble(9) * dt.getDouble(12))) + "\n");
                                    Strbuld.append(seperator);
                                } else {
                                    Strbuld.append(String.format("%48s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(9))) + "\n");
                                    Strbuld.append(seperator);
                                }
                            } else {
                                Strbuld.append(String.format("%48s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(9))) + "\n");
                                Strbuld.append(seperator);
                            }
                        } else {
                            Strbuld.append(String.format("%48s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(9))) + "\n");
                            Strbuld.append(seperator);
                        }
                    }
                    // The total is printed under the same dbUtils.isItemStockWithValue() condition that adds the
                    // rate and value columns.
                    if (dbUtils.isItemStockWithValue()) {
                        // The aggregate has one row, holding the value total.
                        crSummary.moveToPosition(0);
                        Strbuld.append(String.format("%-10s", "Total"));
                        Strbuld.append(String.format("%32s", String.format("%." + currencyNOD + "f", crSummary.getDouble(0))) + "\n");
                    }
                }
                // dt is closed inside the null check. crSummary is closed nowhere in this method.
                dt.close();
            }
            forcheck.append(Strbuld);
            Strbuld.delete(0, Strbuld.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints the StockRequestMaster row ID with its godown and requested item quantities.
     */
    private boolean creatStockRequestData() {
        StringBuilder Strbuld = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Positions: 0 VoucherNo, 1 date, 2 time, 3 fromGodown and 4 Narration.
            Cursor dt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Item positions: 1 ItemName, 2 Qty and 4 Unit.
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (dt != null) {
                // Without a matching request row, nothing is built and true is returned.
                if (dt.getCount() > 0) {
                    Strbuld.delete(0, Strbuld.length());

                    crCompany.moveToPosition(0);dt.moveToPosition(0);

                    Strbuld.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        Strbuld.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String Addline = "";
                    if (crCompany.getString(16).trim().length() > 0) Addline = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(18).trim();
                        else
                            Addline = crCompany.getString(18).trim();
                    }
                    if (Addline.trim().length() > 0) Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    Addline = "";
                    if (crCompany.getString(8).trim().length() > 0) Addline = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(9).trim();
                        else
                            Addline = crCompany.getString(9).trim();
                    }
                    if (Addline.trim().length() > 0)
                        Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        Strbuld.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        Strbuld.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    Strbuld.append("\n");
                    Strbuld.append(StringUtils.center("STOCK REQUEST", 48) + "\n");
                    Strbuld.append(seperator);
                    Strbuld.append("NO." + dt.getString(0) + "\n");
                    Strbuld.append(String.format("%-24s", "DATE " + dt.getString(1)));
                    Strbuld.append(String.format("%24s", "TIME " + dt.getString(2)) + "\n");

                    Strbuld.append(seperator);
                    Strbuld.append(String.format("%-10s", "Godwon : "));
                    // The godown line shows fromGodown.
                    Strbuld.append(dt.getString(3) + "\n");

                    Strbuld.append(String.format("%-15s", "No Of Items : "));
                    // The item count is printed before the list.
                    Strbuld.append(crItems.getCount() + "\n");

                    Strbuld.append(String.format("%-4s", "Sln"));
                    Strbuld.append(String.format("%-30s", "ItemName"));
                    Strbuld.append(String.format("%7s", "Qty"));
                    Strbuld.append(String.format("%7s", "Unit") + "\n");
                    Strbuld.append(seperator);

                    for (int c = 0; c < crItems.getCount(); c++) {
                        crItems.moveToPosition(c);
                        // Each item takes two lines: serial and name, then Qty and Unit
                        // right-aligned after 34 spaces.
                        Strbuld.append(String.format("%-4s", "" + (c + 1)));
                        Strbuld.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        Strbuld.append(String.format("%34s", ""));
                        // Qty (position 2) is printed, not EQty.
                        Strbuld.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        Strbuld.append(String.format("%7s", crItems.getString(4).trim()) + "\n");
                    }
                    Strbuld.append(seperator);
                    crItems.close();
                    // The narration needs the setting and a non-blank value.
                    if (dbUtils.isNarrationInPrint() && dt.getString(4).trim().length() > 0)
                    {
                        Strbuld.append("\n");
                        Strbuld.append("Narration : " + dt.getString(4).trim());
                    }

                    if (dbUtils.isPrintDateInBtPrinter())
                        Strbuld.append(("\n") + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
                dt.close();
            }
            forcheck.append(Strbuld);
            Strbuld.delete(0, Strbuld.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatStockTransferData() {
        // Prints the StockTransferMaster row ID. Its title, destination line and quantity columns
        // depend on TransferType.
        StringBuilder Strbuld = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Positions: 3 fromGodown, 4 Narration, 5 TransferType and 6 the destination Godown.
            Cursor dt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Item positions: 1 ItemName, 2 Qty, 4 Unit, 5 DQty and 7 DUnit.
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit  from StockTransferDetails where MID=?", new String[]{String.valueOf(ID)});

            if (dt != null) {
                // Without a transfer row, nothing is built and true is returned.
                if (dt.getCount() > 0) {
                    Strbuld.delete(0, Strbuld.length());

                    crCompany.moveToPosition(0);dt.moveToPosition(0);

                    Strbuld.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        Strbuld.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String Addline = "";
                    if (crCompany.getString(16).trim().length() > 0) Addline = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(18).trim();
                        else
                            Addline = crCompany.getString(18).trim();
                    }
                    if (Addline.trim().length() > 0)
                        Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    Addline = "";
                    if (crCompany.getString(8).trim().length() > 0) Addline = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(9).trim();
                        else
                            Addline = crCompany.getString(9).trim();
                    }
                    if (Addline.trim().length() > 0)
                        Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        Strbuld.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        Strbuld.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    Strbuld.append("\n");
                    // The title is "STOCK " plus the trimmed transfer type, so UNLOAD prints
                    // "STOCK UNLOAD".
                    Strbuld.append(StringUtils.center("STOCK " + dt.getString(5).trim(), 48) + "\n");
                    Strbuld.append(seperator);
                    Strbuld.append("NO." + dt.getString(0) + "\n");
                    Strbuld.append(String.format("%-24s", "DATE " + dt.getString(1)));
                    Strbuld.append(String.format("%24s", "TIME " + dt.getString(2)) + "\n");

                    Strbuld.append(seperator);
                    Strbuld.append(String.format("%-10s", "Godwon : "));
                    Strbuld.append(dt.getString(3) + "\n");
                    // UNLOAD, DAMAGETRANSFER and REPLACE print no destination godown. Every other
                    // type adds a To Godown line.
                    if (!dt.getString(5).trim().equals("UNLOAD") && !dt.getString(5).trim().equals("DAMAGETRANSFER") && !dt.getString(5).trim().equals("REPLACE")) {
                        Strbuld.append(String.format("%-10s", "To Godown : "));
                        Strbuld.append(dt.getString(6) + "\n");
                    }
                    Strbuld.append(String.format("%-15s", "No Of Items : "));
                    // The item count is printed before the list.
                    Strbuld.append(crItems.getCount() + "\n");
                    Strbuld.append(String.format("%-4s", "Sln"));
                    Strbuld.append(String.format("%-30s", "ItemName"));
                    Strbuld.append(String.format("%7s", "Qty"));
                    Strbuld.append(String.format("%7s", "Unit") + "\n");
                    Strbuld.append(seperator);

                    for (int c = 0; c < crItems.getCount(); c++) {
                        crItems.moveToPosition(c);
                        Strbuld.append(String.format("%-4s", "" + (c + 1)));
                        Strbuld.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        Strbuld.append(String.format("%34s", ""));
                        // Damage transfers and replacements print the damaged quantity and unit
                        if (dt.getString(5).trim().equals("DAMAGETRANSFER") || dt.getString(5).trim().equals("REPLACE")) {
                            Strbuld.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(5))));
                            Strbuld.append(String.format("%7s", crItems.getString(7).trim()) + "\n");
                        } else {
                            // Other transfer types print the regular Qty and Unit.
                            Strbuld.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                            Strbuld.append(String.format("%7s", crItems.getString(4).trim()) + "\n");
                        }
                    }
                    Strbuld.append(seperator);
                    crItems.close();

                    // The narration needs the setting and a non-blank value.
                    if (dbUtils.isNarrationInPrint() && dt.getString(4).trim().length() > 0)
                    {
                        Strbuld.append("\n");
                        Strbuld.append("Narration : " + dt.getString(4).trim());
                    }
                    if (dbUtils.isPrintDateInBtPrinter())
                        Strbuld.append(("\n") + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
                dt.close();
            }
            forcheck.append(Strbuld);
            Strbuld.delete(0, Strbuld.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

/**
 * Thermal printer screen: sets up the view, handles the print and cancel buttons,
 * updates the print count, and sends the receipt content and QR codes to the
 * Bluetooth printer.
 */

	private void updatePrintCount(final boolean init) {
		// The label is set inside runOnUiThread, so the count display is updated on the UI thread
		// whichever thread makes the call.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When not initialising, incrementPrintCount runs before getPrintCount is read, so the shown count reflects
				// this print.
				if (!init)
					dbUtils.incrementPrintCount(Type, ID);
				// The label reads as count over limit, so 2 with a limit of 5 shows "2/5", and a
				// limit of 0 shows "2/NA".
				tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Cancel closes the screen without printing. finish leads to onDestroy, which disconnects
		// the printer.
		if (v == btnCancel) {

			finish();

		} else if (v == btnPrint) {

			// Printing is blocked once the stored count reaches the limit, but only when isLimitPrintCount() is
			// on and Type is one of the five counted types. With a limit of 5 and a count of 5, a
			// sixth print is refused.
			if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT")
					|| Type.equals("ORDER") || Type.equals("SALESRETURN")
					|| Type.equals("PAYMENT"))
					&& printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type, ID)) {
				Utils.showToast("Print Limit Exceeded", 1);
				return;
			}

			// A permitted print builds and sends the text and raises the count when the builder
			// counts it.
			PrintMposData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout holds the printer name, message, count panel and the two buttons looked up
		// below.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.printer_screen);

		// The printer helper is built with the saved printer address and is connected further
		// down.
		printer_utils = new BluetoothUtil(this, dbUtils.getPrinterAddress());
		// db and dbUtils are reassigned from MRApplication, so every builder and helper call uses
		// the application-wide instances.
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

		// Feature flags are loaded once and read by every builder.
		permissions = Utils.getApplicationFeatures();
		// The separator is 48 dashes, the full printable width used by every layout.
		seperator = Utils.getSeperatorline("-", 48);
		// The currency decimals read here drive every money format and SQL round call.
		currencyNOD = dbUtils.getCurrencyDecimals();
		// The no-argument getPrintCount supplies the print limit, and 0 means unlimited.
		printMaxLimit = dbUtils.getPrintCount();

		// The tear gaps are fetched here and clamped just below.
		topTear = dbUtils.getTearGapTop();
		bottomTear = dbUtils.getTearGapBottom();
		// A non-positive top tear becomes 0 feed lines, and a non-positive bottom tear becomes 4.
		// For example, getTearGapBottom() returning -1 gives 4.
		topTear = topTear > 0 ? topTear : 0;
		bottomTear = bottomTear > 0 ? bottomTear : 4;

		btnPrint = findViewById(R.id.btnPrint);
		btnCancel = findViewById(R.id.btnCancel);
		tvPrinter = (TextView) findViewById(R.id.tvPrinterName);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		vw_PrintCount = findViewById(R.id.vw_PrintCount);
		tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);

		tvMessage.setText("");
		// The model is added in brackets only when non-blank.
		tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));
		// Print stays disabled until the Bluetooth connection succeeds.
		btnPrint.setEnabled(false);

		// TYPE and ID select what to print. A missing ID defaults to 0.
		Type = getIntent().getStringExtra("TYPE");
		ID = getIntent().getIntExtra("ID", 0);
		FROM = getIntent().getStringExtra("FROM");
		// ISESTIMATE and COUNTER2 default to false when absent.
		isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
		isCounter2 = getIntent().getBooleanExtra("COUNTER2", false);

		// The count panel appears for the five counted types only when print limiting is on.
		if (dbUtils.isLimitPrintCount()
				&& (Type.equals("SALES") || Type.equals("RECEIPT")
				|| Type.equals("ORDER") || Type.equals("SALESRETURN")
				|| Type.equals("PAYMENT"))) {
			// Passing true only shows the current count and limit, with no increment.
			updatePrintCount(true);
			vw_PrintCount.setVisibility(View.VISIBLE);
		} else {
			vw_PrintCount.setVisibility(View.GONE);
		}

		// Initialising bluetooth printer
		if (printer_utils.connectBlueTooth()) {
			// Printing becomes possible only after connectBlueTooth returns true.
			btnPrint.setEnabled(true);
		}

		btnCancel.setOnClickListener(this);
		btnPrint.setOnClickListener(this);

		/**
		 * Counter printer: print right away and return the result.
		 */
		if (isCounter2) {
			// A blank view replaces the layout so nothing is shown. The print then runs at once.
			setContentView(new View(this));
			PrintMposData();

			if(isCounter2) {
				// The caller receives RESULT_OK with FILTER set to COUNTERPRINT and the printed
				// ID.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("FILTER", "COUNTERPRINT");
				returnIntent.putExtra("ID", ID);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The printer connection is released when the screen goes away, whether or not anything
		// was printed.
		printer_utils.disconnectBlueTooth();
		// The last header cursor opened by PrintMposData is closed here.
		if (crCompany != null)
			crCompany.close();
	}

	/**
	 * Sends the built text, in order: init, top feed, logo, feed, text, IRN QR blocks, the SA or
	 * UPI QR, bottom feed, drawer and cut. Exceptions from logo and QR images are caught and
	 * printed to the stack trace, so they do not stop the rest.
	 */
	public void onPrintData(String pData) {

		// Reset the printer first, then feed the top tear gap, so every print starts from the same
		// state.
		printer_utils.initPrinter();
		printer_utils.printFeedLines(topTear);

		// The logo needs the logo setting and a non-empty logo URL. The image itself is read from
		// local storage, not from the URL.
		if (dbUtils.isLogoInPrint() && !dbUtils.getLogoUrl().isEmpty()) {

			File logoDirectory;

			// From API 30 the folder is under the public Documents directory. Before that the path
			// is built under the external storage root. Both end in a per-company Logo folder.
			if (Build.VERSION.SDK_INT >= 30)
				logoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
			else
				logoDirectory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
						+ File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");

			// Create the storage directory if it does not exist
			if (!logoDirectory.exists())
				logoDirectory.mkdirs();

			// The logo file is named after the company id with a .jpg extension.
			File imageFile = new File(logoDirectory, dbUtils.getCompanyId() + ".jpg");
			// decodeFile returns null when the file is missing or cannot be decoded, and the check
			// below then skips the logo.
			Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

			if (dbUtils.isLogoInPrint() && bmp != null && !dbUtils.getLogoUrl().isEmpty()) {
				try {
					printer_utils.printBitmap(bmp, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A feed line, then left alignment, so the fixed-width columns line up from the left edge.
		printer_utils.printFeedLine();
		printer_utils.setAlignmentLeft();
		// The whole voucher text goes in one call.
		printer_utils.printByBlueTooth(pData);

		// SIEI Print
		if(Type.equals("SALES") && permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty() ) {
			StringBuilder sb2 = new StringBuilder();
			sb2.delete(0, sb2.length());
			// The QR image is generated from the stored encrypted QR text, and the IRN number
			// prints below it.
			Bitmap qrCode = Utils.getQrCode(INDEIQREncryptedData);
			try {
				printer_utils.printBitmap(qrCode, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sb2.append("IRN NUMBER (Sales)" + "\n");
			sb2.append(INDEIIRNNumber);
			printer_utils.setAlignmentLeft();
			// Left alignment is set again before the IRN text, because the QR image precedes it.
			printer_utils.printByBlueTooth(sb2.toString().trim());
			sb2.delete(0, sb2.length());
		}

		// RTIEI Print
		if(Type.equals("SALESRETURN") && permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty() ) {
			StringBuilder sb2 = new StringBuilder();
			sb2.delete(0, sb2.length());
			Bitmap qrCode = Utils.getQrCode(RTINDEIQREncryptedData);
			try {
				printer_utils.printBitmap(qrCode, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sb2.append("IRN NUMBER (Sales Return)" + "\n");
			sb2.append(RTINDEIIRNNumber);
			printer_utils.setAlignmentLeft();
			printer_utils.printByBlueTooth(sb2.toString().trim());
			sb2.delete(0, sb2.length());
		}

		// The SA QR prints only for SALES with the setting on and data present. Otherwise the UPI
		// QR branch may run, so at most one of the two is printed.
		if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
			Bitmap qrCode = Utils.getQrCode(SAQRString);
			try {
				printer_utils.printBitmap(qrCode, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
			// The UPI QR is built from the PAY_INFO string resource, filled with payment info,
			// phone, two empty values and the uppercased currency code.
			Bitmap qrCode = Utils.getQrCode(getString(R.string.PAY_INFO, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "","", dbUtils.getCompanyCurrencyCode().toUpperCase()));
			printer_utils.printFeedLine();
			try {
				printer_utils.printBitmap(qrCode, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The bottom tear gap feeds the paper past the cutter before the drawer and the cut.
		printer_utils.printFeedLines(bottomTear);

		// The drawer opens only for SALES with getCashDrawer() equal to "Yes", and before the paper is cut.
		if (Type.equals("SALES") && dbUtils.getCashDrawer().equals("Yes"))
			printer_utils.openDrawer();
		// The cut comes last, after every text and image block.
		printer_utils.CutPaper();
	}
}
