package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;
import java.util.List;

/**
 * Activity that lays out combined-entry receipts as plain text, 42 characters per line.
 */
public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the print-count and previous-balance lookups.
     */
    private String Type;
    /**
     * _id of the CombinedEntryMaster row to print.
     */
    private int ID;
    private TextView tvMessage;
    /**
     * Holds the text from the last successful build; emptied at the start of each build.
     */
    private StringBuilder forcheck = new StringBuilder();
    /**
     * Appended between blocks; stays empty unless set elsewhere.
     */
    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * Decimal places used for every money figure.
     */
    private int currencyNOD = 2;
    /**
     * The copy marker is considered only when this is above zero.
     */
    private int printMaxLimit = 0;
    private String SAQRString = "";

    /**
     * Defaults are kept when the entry has no sales part; the sales master row overwrites them.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    /**
     * Filled from the sales return master row; the defaults remain when there is no return.
     */
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";
    private ApplicationPermissions permissions;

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
                                    if (dbUtils.hasTaxSales(ID)) {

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


}
