package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the state for one print: the heading and body text, currency decimals, the separator line,
 * and the e-invoice values read from the sale and return.
 */
public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {
    private String Type;
    private int ID;
    private StringBuilder forcheck = new StringBuilder();
    private TextView tvMessage;
    private ApplicationPermissions permissions;
    private StringBuilder headingstr = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    // Builds the print text of a combined entry: its sale, sales return and receipt,
    // followed by the outstanding balance, narration and declaration.
    private boolean creatSRRData() {
        StringBuilder str = new StringBuilder();
        try {
            Cursor crSRR = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(this.ID)});
            if (crSRR != null) {
                // Each id stays 0 when the entry row is missing. Every section below is skipped
                // for a 0 id, so such an entry prints only the trailing parts.
                int smid = 0, rtmid = 0, recmid = 0;
                if (crSRR.getCount() > 0) {
                    crSRR.moveToPosition(0);
                    // The _id column is read and its value is not used.
                    crSRR.getInt(0);
                    smid = crSRR.getInt(1);
                    rtmid = crSRR.getInt(2);
                    recmid = crSRR.getInt(3);
                }
                //Getting SaleQuery
                double slsmtotal = 0;
                String note = "";
                String declarationstr = "";
                int partyid = 0;
                if (smid > 0) {
                    Cursor crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData," +
                            "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                            "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster " +
                            " where _id =? and CompanyId=?", new String[]{String.valueOf(smid), dbUtils.getCompanyId()});

                    //Getting Sales Details
                    Cursor crItem = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc," +
                            "sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                            "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                            "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0)," +
                            "ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty," +
                            "ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd " +
                            "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(smid)});

                    //Getting Sales Ledger Details
                    String tblName = "SalesLedgerDetails";
                    // taxSeprate 1 switches to the second ledger table; the return section makes
                    // the same switch.
                    if (permissions.taxSeprate == 1) {
                        tblName = "SalesLedgerDetails2";
                    }
                    // The amount test leaves out zero lines. A NULL amount also fails both
                    // comparisons and is left out.
                    Cursor crSaleLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tblName + " where MID=? and (Amount>0 OR Amount<0) ", new String[]{String.valueOf(smid)});

                    //Getting Sum
                    Cursor crSum = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(smid)});

                    if (crSales != null) {
                        if (crSales.getCount() > 0) {
                            // crCompany must already be open with at least one row, since the
                            // company header reads fixed column positions from it.
                            crCompany.moveToPosition(0);
                            crSales.moveToPosition(0);
                            // The ifnull() defaults in the query keep these columns non-null, so
                            // trim() cannot meet null here. The values stay in fields after this
                            // method returns.
                            SAQRString = crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                            INDEIDetails = crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                            INDEIQREncryptedData = crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            INDEIIRNNumber = crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                            str.append(crCompany.getString(3) + "\n");
                            if (crCompany.getString(4).trim().length() > 0)
                                str.append(crCompany.getString(4) + "\n");
                            if (crCompany.getString(5).trim().length() > 0)
                                str.append(crCompany.getString(5) + "\n");
                            if (crCompany.getString(6).trim().length() > 0)
                                str.append(crCompany.getString(6) + "\n");
                            if (crCompany.getString(7).trim().length() > 0)
                                str.append("PIN " + crCompany.getString(7) + "\n");//print company pin no
                            String citystate = "";
                            // City and state are joined with a comma only when both are present:
                            // "A" and "B" give "A,B", and one alone prints by itself.
                            if (crCompany.getString(16).trim().length() > 0)
                                citystate = crCompany.getString(16).trim();
                            if (crCompany.getString(18).trim().length() > 0) {
                                if (citystate.trim().length() > 0)
                                    citystate += "," + crCompany.getString(18).trim();
                                else
                                    citystate += crCompany.getString(18).trim();
                            }
                            if (citystate.trim().length() > 0)
                                str.append(citystate + "\n");

                            citystate = "";
                            if (crCompany.getString(8).trim().length() > 0)
                                citystate = crCompany.getString(8).trim();
                            if (crCompany.getString(9).trim().length() > 0) {
                                if (citystate.trim().length() > 0)
                                    citystate += "," + crCompany.getString(9).trim();
                                else
                                    citystate += crCompany.getString(9).trim();
                            }
                            if (citystate.trim().length() > 0)
                                str.append(citystate + "\n");

                            if (crCompany.getString(10).trim().length() > 0) {
                                str.append(crCompany.getString(10).trim() + "\n");
                            }
                            if (crCompany.getString(12).trim().length() > 0)
                                str.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");//print company gstin
                            if (permissions.EXCS == 1) {
                                if (crCompany.getString(39).trim().length() > 0)
                                    str.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                            }
                            str.append("\n");
                            // Tax mode 1000, an unregistered company or a composition company
                            // prints INVOICE. Otherwise the heading is TAX INVOICE when there are
                            // taxed sales, else BILL OF SUPPLY.
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                str.append("INVOICE\n");
                            } else {
                                if (dbUtils.isCompositionCompany()) {
                                    str.append("INVOICE\n");
                                } else {
                                    if (dbUtils.hasTaxSales(ID)) {
                                        str.append("TAX INVOICE\n");
                                    } else {
                                        str.append("BILL OF SUPPLY\n");
                                    }
                                }
                            }
                            // "(Copy)" is right-aligned on the 57-column line. It appears only
                            // when print-count limiting is on, a limit is set, and this entry has
                            // already been printed.
                            if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
                                if (dbUtils.getPrintCount(Type, ID) > 0) {
                                    str.append(String.format("%57s", "(Copy)") + "\n");
                                }
                            }
                            // The heading block moves into headingstr and str is cleared. From
                            // here on str holds only the body that ends up in forcheck.
                            headingstr.append(str);
                            str.delete(0, str.length());
                            str.append(seperator);
                            str.append("NO." + crSales.getString(0) + "\n");
                            // The 29- and 28-column fields together fill the 57-column print
                            // width. The item header below splits the same width as 16+5+15+5+16.
                            str.append(String.format("%-29s", "DATE " + crSales.getString(1)));
                            str.append((String.format("%28s", "TIME " + crSales.getString(2))) + "\n");
                            str.append(seperator);
                            str.append(String.format("%-10s", "Customer : "));
                            // For a cash sale with an entered name, that name is printed in place
                            // of "Cash".
                            str.append(((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");
                            if (crSales.getString(6).trim().length() > 0) {
                                str.append(String.format("%-10s", ""));
                                str.append(crSales.getString(6) + "\n");
                            }
                            if (crSales.getString(7).trim().length() > 0) {
                                str.append(String.format("%-10s", ""));
                                str.append(crSales.getString(7) + "\n");
                            }
                            if (crSales.getString(8).trim().length() > 0) {
                                str.append(String.format("%-10s", ""));
                                str.append(crSales.getString(8) + "\n");
                            }
                            if (crSales.getString(11).trim().length() > 0) {
                                str.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                                str.append(crSales.getString(11) + "\n");
                            }
                            str.append(seperator);
                            str.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSales, smid, 10, seperator));
                            str.append(String.format("%-57s", "ItemName(HSN)") + "\n");
                            str.append(String.format("%16s", "Qty"));
                            String amttitle = "Rate";
                            // Registered tax modes get a Tax column; otherwise the same five
                            // columns show the Unit.
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                str.append(String.format("%5s", "Tax"));
                                if (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                    amttitle = "InRate";
                                }
                            } else {
                                str.append(String.format("%5s", "Unit"));
                            }
                            str.append(String.format("%15s", amttitle));
                            str.append(String.format("%5s", "Disc"));
                            str.append(String.format("%16s", "Amount") + "\n");
                            // Both-rates mode adds a second header line for the inclusive rate and
                            // amount, and each item then gets a matching second line.
                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                str.append(String.format("%16s", ""));
                                str.append(String.format("%5s", ""));
                                str.append(String.format("%15s", "Inc.Rate"));
                                str.append(String.format("%5s", ""));
                                str.append(String.format("%16s", "Inc.Amount") + "\n");
                            }
                            str.append(seperator);
                            boolean isExistsFree = false;
                            // This pass prints only rows with a paid quantity. Free quantity is
                            // listed in a second pass below, so a row with both appears in both
                            // lists.
                            for (int i = 0; i < crItem.getCount(); i++) {
                                crItem.moveToPosition(i);
                                if (crItem.getDouble(4) > 0) {
                                    isExistsFree = true;
                                }
                                if (crItem.getDouble(3) > 0) {
                                    str.append(String.format("%-57s", crItem.getString(1) + ((crItem.getString(2).length() > 0) ? "(" + crItem.getString(2) + ")" : "")) + "\n");
                                    // Quantity decimals follow the item's main unit, or its
                                    // alternate unit when the line's unit is the SecondUnit. Both
                                    // default to 3 when unset, so 2.5 prints as 2.500.
                                    int nod = crItem.getInt(22);
                                    if (crItem.getString(5).trim().equals(crItem.getString(21))) {
                                        nod = crItem.getInt(23);
                                    }
                                    str.append(String.format("%16s", String.format("%." + nod + "f", crItem.getDouble(3))));
                                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                        str.append(String.format("%5s", crItem.getString(5)));
                                    } else {
                                        str.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(8)) + "%"));
                                    }
                                    double stramt = crItem.getDouble(6);//Rate
                                    double amount = crItem.getDouble(17);//total
                                    // This condition mirrors the one that titles the column
                                    // "InRate", so header and rows agree. The rate becomes
                                    // IncRate. The amount becomes InTotalAmt when a discount was
                                    // entered, otherwise qty times IncRate: qty 2 at 118.00 prints
                                    // 236.00.
                                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                        // IncRate is enteredRate as it stands when the company's
                                        // rates are inclusive; otherwise IGST and CESS are added,
                                        // e.g. 100 with 18% IGST and no CESS gives 118.00. The
                                        // tiny constant added before round() lifts values stored
                                        // just under a half so they round up.
                                        stramt = crItem.getDouble(18);//IncRate
                                        amount = (crItem.getDouble(14) > 0 ? crItem.getDouble(19) : crItem.getDouble(3) * stramt);
                                    }
                                    str.append(String.format("%15s", String.format("%." + currencyNOD + "f", stramt)));
                                    str.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(10)) + "%"));
                                    str.append(String.format("%16s", String.format("%." + currencyNOD + "f", amount)) + "\n");
                                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                        // The inclusive total is divided by the quantity in the
                                        // unit the rate was entered in: ConvQty when RateUnit
                                        // equals FirstUnit, otherwise AConvQty. A total of 236.00
                                        // over quantity 2 gives 118.00. A zero quantity prints 0
                                        // instead of dividing.
                                        double amtval = (crItem.getString(35).equals(crItem.getString(20)) ? crItem.getDouble(31) : crItem.getDouble(33));//ConvQty:AConvQty
                                        double incrate = (amtval > 0 ? dbUtils.roundValue(crItem.getDouble(19) / amtval, currencyNOD) : 0);
                                        str.append(String.format("%16s", ""));
                                        str.append(String.format("%5s", ""));
                                        str.append(String.format("%15s", String.format("%." + currencyNOD + "f", incrate)));
                                        str.append(String.format("%5s", ""));
                                        str.append(String.format("%16s", String.format("%." + currencyNOD + "f", crItem.getDouble(19))) + "\n");
                                    }
                                }
                            }
                            // Free lines show only the quantity; the rate, tax and amount columns
                            // stay blank.
                            if (isExistsFree) {
                                str.append("*Free Items\n");
                                for (int i = 0; i < crItem.getCount(); i++) {
                                    crItem.moveToPosition(i);
                                    if (crItem.getDouble(4) > 0) {
                                        str.append(String.format("%-57s", crItem.getString(1) + ((crItem.getString(2).length() > 0) ? "(" + crItem.getString(2) + ")" : "")) + "\n");
                                        int nod = crItem.getInt(22);
                                        if (crItem.getString(5).trim().equals(crItem.getString(21))) {
                                            nod = crItem.getInt(23);
                                        }
                                        str.append(String.format("%16s", String.format("%." + nod + "f", crItem.getDouble(4))));
                                        str.append(String.format("%5s", ""));
                                        str.append(String.format("%16s", ""));
                                        str.append(String.format("%5s", "") + "\n");
                                    }
                                }
                            }
                            str.append(seperator);
                            crItem.close();
                            // An aggregate without GROUP BY always yields exactly one row, so
                            // position 0 exists even when the sale has no detail lines.
                            crSum.moveToPosition(0);
                            // When inclusive rates are printed, the tax-inclusive subtotal comes
                            // first, ahead of the taxable amount.
                            if (dbUtils.isIncRateInPrint()) {
                                str.append(String.format("%-30s", "S.Total"));
                                str.append(String.format("%27s", String.format("%." + currencyNOD + "f", crSum.getDouble(1))) + "\n");
                                str.append(seperator);
                            }
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                str.append(String.format("%-30s", "S.Total"));
                            } else {
                                str.append(String.format("%-30s", "Taxl.Amt"));
                            }
                            str.append(String.format("%1s", ":"));
                            str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSum.getDouble(0))) + "\n");
                            crSum.close();

                            for (int i = 0; i < crSaleLedgers.getCount(); i++) {
                                crSaleLedgers.moveToPosition(i);
                                str.append(String.format("%-30s", crSaleLedgers.getString(0).trim()));
                                str.append(String.format("%1s", ":"));
                                str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSaleLedgers.getDouble(2))) + "\n");
                            }
                            crSaleLedgers.close();
                            str.append(String.format("%-30s", "Total"));
                            str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");
                            slsmtotal = crSales.getDouble(3);
                            partyid = crSales.getInt(4);
                            // The declaration text is looked up by the sale's VchType.
                            declarationstr = dbUtils.getVoucherDeclaration("SALES", crSales.getString(15));//getting Declaration
                            if (dbUtils.isLpoDetailsInPrint() && (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0)) {
                                str.append(String.format(seperator));
                                str.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                                str.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                            }
                            // The narration is held back and printed after the outstanding block,
                            // not with the sale.
                            if (dbUtils.isNarrationInPrint() && crSales.getString(16).trim().length() > 0) {
                                note = "Narration : " + crSales.getString(16).trim();
                            }
                        }
                        crSales.close();
                    }
                }
                double srtotal = 0;
                if (rtmid > 0) {
                    //Getting RTQuery
                    String AQuery = " ";
                    // Unless replacements are printed, replacement-only returns are filtered out.
                    // For such a return crSReturn is empty, the whole return section is skipped
                    // and srtotal stays 0.
                    if (!dbUtils.isRplInPrint()) {
                        AQuery = "and ifnull(ReplaceOnly,'No')='No'";
                    }
                    Cursor crSReturn = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster " +
                            " where _id =? and CompanyId=?" + AQuery, new String[]{String.valueOf(rtmid), dbUtils.getCompanyId()});

                    //Getting Sales Return Details
                    Cursor crRtDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc," +
                            "(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?", new String[]{String.valueOf(rtmid)});

                    //Getting Sales Return Ledger Details
                    String SALym = "SalesReturnLedgerDetails";
                    if (permissions.taxSeprate == 1) {
                        SALym = "SalesReturnLedgerDetails2";
                    }
                    Cursor crSRLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + SALym + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(rtmid)});

                    //Sum
                    Cursor crSSRSum = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(rtmid)});
                    if (crSReturn != null) {
                        if (crSReturn.getCount() > 0) {
                            crCompany.moveToPosition(0);
                            crSReturn.moveToPosition(0);
                            RTINDEIDetails = crSReturn.getString(crSReturn.getColumnIndexOrThrow("INDEIDetails")).trim();
                            RTINDEIQREncryptedData = crSReturn.getString(crSReturn.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            RTINDEIIRNNumber = crSReturn.getString(crSReturn.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                            str.append("SALES RETURN\n");
                            str.append(seperator);
                            str.append("NO." + crSReturn.getString(0) + "\n");
                            str.append(seperator);
                            str.append(String.format("%-57s", "ItemName(HSN)") + "\n");
                            if (dbUtils.isRplInPrint()) {
                                str.append(String.format("%9s", "RTQty"));
                                str.append(String.format("%9s", "RP.Qty"));
                            } else {
                                str.append(String.format("%7s", ""));
                                str.append(String.format("%9s", "RTQty"));
                            }
                            str.append(String.format("%15s", "Rate"));
                            str.append(String.format("%22s", "Amount") + "\n");
                            str.append(seperator);
                            for (int i = 0; i < crRtDetails.getCount(); i++) {
                                crRtDetails.moveToPosition(i);
                                str.append(String.format("%-57s", crRtDetails.getString(1) + "(" + crRtDetails.getString(2) + ")") + "\n");
                                if (dbUtils.isRplInPrint()) {
                                    str.append(String.format("%9s", MRApplication.decimal.format(crRtDetails.getDouble(3))));
                                    str.append(String.format("%9s", MRApplication.decimal.format(crRtDetails.getDouble(4))));
                                } else {
                                    str.append(String.format("%7s", ""));
                                    str.append(String.format("%9s", MRApplication.decimal.format(crRtDetails.getDouble(3))));
                                }
                                str.append(String.format("%15s", String.format("%." + currencyNOD + "f", crRtDetails.getDouble(6))));
                                str.append(String.format("%22s", String.format("%." + currencyNOD + "f", crRtDetails.getDouble(17))) + "\n");
                            }
                            str.append(seperator);
                            crRtDetails.close();
                            crSSRSum.moveToPosition(0);
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                str.append(String.format("%-30s", "S.Total"));
                            } else {
                                str.append(String.format("%-30s", "Taxle.Amt"));
                            }
                            str.append(String.format("%1s", ":"));
                            str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSSRSum.getDouble(0))) + "\n");
                            crSSRSum.close();

                            for (int i = 0; i < crSRLedgers.getCount(); i++) {
                                crSRLedgers.moveToPosition(i);
                                str.append(String.format("%-30s", crSRLedgers.getString(0).trim()));
                                str.append(String.format("%1s", ":"));
                                str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSRLedgers.getDouble(2))) + "\n");
                            }
                            crSRLedgers.close();
                            str.append(String.format("%-30s", "Total"));
                            str.append(String.format("%27s", String.format("%." + currencyNOD + "f", crSReturn.getDouble(3))) + "\n");
                            srtotal = crSReturn.getDouble(3);
                        }
                        crSReturn.close();
                    }
                }
                double receipt = 0;
                if (recmid > 0) {
                    //Getting Receipt
                    Cursor crReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster" +
                            " where _id =? and CompanyId=?", new String[]{String.valueOf(recmid), dbUtils.getCompanyId()});
                    if (crReceipt != null) {
                        if (crReceipt.getCount() > 0) {
                            crCompany.moveToPosition(0);
                            crReceipt.moveToPosition(0);
                            str.append(seperator);
                            str.append("NO." + crReceipt.getString(0) + "\n");
                            str.append(seperator);

                            str.append("Received By : " + crReceipt.getString(13) + "\n");
                            // Mode is 'Cash' for cash receipts and otherwise the account name. So
                            // every account except one named exactly UPI gets the cheque lines.
                            if (!(crReceipt.getString(13).trim().equals("Cash") || crReceipt.getString(13).trim().equals("UPI"))) {
                                str.append(" Cheque No     : " + crReceipt.getString(16) + "\n");
                                str.append(" Cheque Date   : " + crReceipt.getString(15) + "\n");
                                str.append(" Bank Name     : " + crReceipt.getString(17) + "\n");
                                str.append(" Branch Name   : " + crReceipt.getString(18) + "\n");
                            }
                            str.append(seperator);
                            str.append(String.format("%-30s", "Amount"));
                            str.append(String.format("%27s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(3))) + "\n");
                            receipt = crReceipt.getDouble(3);
                        }
                        crReceipt.close();
                    }
                }
                if (dbUtils.isOutstandingInPrint()) {
                    str.append(seperator);
                    str.append(String.format("%-30s", "Prev.Balance"));
                    str.append(String.format("%1s", ":"));
                    // partyid is set only from the sale row, so an entry without a sale passes 0
                    // here and to the lookups below.
                    double prevbal = dbUtils.getOutstandingBeforeBill(partyid, Type, smid);
                    // A negative value prints as its magnitude with the label the sales line uses.
                    // A positive one takes the label of the receipt and return lines. Zero prints
                    // with no label.
                    if (prevbal < 0) {
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevbal * -1)) + " " + getResources().getString(2131886906)) + "\n");
                    } else if (prevbal > 0) {
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevbal)) + " " + getResources().getString(2131886905)) + "\n");
                    } else {
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevbal))) + "\n");
                    }
                    // Each lookup below overwrites balance. The printed balance therefore comes
                    // from the last voucher present, in the order sale, receipt, return. With none
                    // of them it stays 0.
                    double balance = 0;
                    if (smid > 0) {
                        str.append(String.format("%-30s", "Sales AMT"));
                        str.append(String.format("%1s", ":"));
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", slsmtotal) + " " + getResources().getString(2131886906)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyid, "SALES", smid);
                    }
                    if (recmid > 0) {
                        str.append(String.format("%-30s", "Receipt AMT"));
                        str.append(String.format("%1s", ":"));
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (receipt)) + " " + getResources().getString(2131886905)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyid, "RECEIPT", recmid);
                    }
                    if (rtmid > 0) {
                        str.append(String.format("%-30s", "SReturn AMT"));
                        str.append(String.format("%1s", ":"));
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (srtotal)) + " " + getResources().getString(2131886905)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyid, "SALESRETURN", rtmid);
                    }
                    str.append(String.format("%-30s", "Balance"));
                    str.append(String.format("%1s", ":"));
                    // Same sign rule as the previous balance, but here the label goes before the
                    // amount.
                    if (balance < 0) {
                        str.append(String.format("%26s", getResources().getString(2131886906) + " " + String.format("%." + currencyNOD + "f", (balance * -1))) + "\n");
                    } else if (balance > 0) {
                        str.append(String.format("%26s", getResources().getString(2131886905) + " " + String.format("%." + currencyNOD + "f", (balance))) + "\n");
                    } else {
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance))) + "\n");
                    }
                    str.append(seperator);
                }


                if (note.trim().length() > 0) {
                    str.append("\n" + note + "\n");
                }
                if (declarationstr.length() > 0) {
                    // The declaration goes to splitEqually with a size of 48, and each piece is
                    // printed on its own line.
                    List<String> sharedList = Utils.splitEqually(declarationstr.trim(), 48);
                    for (int i = 0; i < sharedList.size(); i++) {
                        str.append(sharedList.get(i) + "\n");
                    }
                }
                // The printed time is the device clock when the text is built, not the voucher
                // time.
                if (dbUtils.isPrintDateInBtPrinter()) {
                    str.append("\n");
                    str.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
                crSRR.close();
            }
            // Only the body after the heading is added here, because the heading already went to
            // headingstr. Neither builder is cleared in this method, so a second call adds a
            // second copy after the first.
            forcheck.append(str);
            str.delete(0, str.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
