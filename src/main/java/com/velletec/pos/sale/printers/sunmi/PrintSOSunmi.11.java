package com.velletec.pos.sale.printers.sunmi;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Activity that builds plain-text sales order receipts into forcheck for the Sunmi printer path.
 * Line widths are counted in fixed character columns.
 */
public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    private String Type;
    private int ID;
    /**
     * Decimal places for money, used both in the SQL round calls and in the "%.Nf" formats. With
     * 2, 12.5 prints as "12.50".
     */
    private int currencyNOD = 2;
    private String seperator = "";
    StringBuilder forcheck = new StringBuilder();
    private Cursor crCompany = null;
    private ApplicationPermissions permissions;


    private boolean creatSalesOrderDataUAEFormat() {
        Cursor crSales, crSalesDetails;
        Cursor crSalesLedgerDetails, crGrossAmt;
        String TrnCaption = "TRN ";
        String SType = "Customer : ", LNo = "NO.";
        String tmpString;
        StringBuilder SData = new StringBuilder();
        try {
            forcheck.delete(0, forcheck.length());
            // Columns are read by index below: 0 number, 1 date, 2 time, 3 amount, 5 party, 6-8
            // address, 11 GSTIN, 13 VchType, 14 narration, 15 delivery date. Inserting a column
            // shifts every later index. Party falls back to Party only when MailingName is exactly
            // empty.
            crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()}
            );
            // Indices used below: 1 name, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7 Vat, 11 VatAmt, 17
            // total, 19 InTotalAmt, 24 LItemName, 25 ItemCode, 26-28 the X fields. The tiny addend
            // before round lifts values stored just under a half, so 2.675 held as 2.67499… still
            // rounds to 2.68 at two decimals.
            crSalesDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc," +
                    "sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt," +
                    "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                    "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit" +
                    " from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            String LedgerTable = "SalesOrderLedgerDetails";
            // taxSeprate == 1 reads the ledger rows from the second table.
            if (permissions.taxSeprate == 1) {
                LedgerTable = "SalesOrderLedgerDetails2";
            }

            // Keeps only nonzero amounts. The OR form also drops rows whose Amount is NULL. The
            // table name is concatenated, but it can only be one of the two constants above.
            crSalesLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0, the plain sum of line totals, is what prints as S.Total. IncTotal is
            // selected but not read here.
            crGrossAmt = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    SData.delete(0, SData.length());
                    // crCompany starts as null and must already hold at least one row. Otherwise
                    // the exception is caught and shown in tvMessage.
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    //Write company Name
                    SData.append(StringUtils.center(crCompany.getString(3), 42) + "" + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        SData.append(StringUtils.center(crCompany.getString(4), 42) + "" + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        SData.append(StringUtils.center(crCompany.getString(5), 42) + "" + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        SData.append(StringUtils.center(crCompany.getString(6), 42) + "" + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        SData.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "" + "\n");
                    }
                    // Joins columns 16 and 18 with a comma and skips empty parts, so "A" and "B"
                    // give "A,B" and "" and "B" give "B". The block at 91 does the same for
                    // columns 8 and 9.
                    if (crCompany.getString(16).trim().length() > 0) {
                        tmpString = crCompany.getString(16).trim();
                    } else {
                        tmpString = "";
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (tmpString.trim().length() > 0) {
                            tmpString = tmpString + "," + crCompany.getString(18).trim();
                        } else {
                            tmpString = crCompany.getString(18).trim();
                        }
                    }
                    if (tmpString.trim().length() > 0) {
                        SData.append(StringUtils.center(tmpString, 42) + "" + "\n");
                    }
                    if (crCompany.getString(8).trim().length() > 0) {
                        tmpString = crCompany.getString(8).trim();
                    } else {
                        tmpString = "";
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (tmpString.trim().length() > 0) {
                            tmpString = tmpString + "," + crCompany.getString(9).trim();
                        } else {
                            tmpString = crCompany.getString(9).trim();
                        }
                    }
                    if (tmpString.trim().length() > 0) {
                        SData.append(StringUtils.center(tmpString, 42) + "" + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        SData.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "" + "\n");
                    }
                    // The caption switches from TRN to GSTIN only when gstTax is 1.
                    if (crCompany.getString(12).trim().length() > 0) {
                        if (permissions.gstTax == 1) {
                            TrnCaption = "GSTIN ";
                        }
                        SData.append(StringUtils.center(TrnCaption + crCompany.getString(12).trim(), 42) + "" + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        SData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "" + "\n");
                    }
                    SData.append("" + "\n");
                    SData.append(StringUtils.center("SALES ORDER", 32) + "" + "\n");
                    SData.append(this.seperator);
                    SData.append(LNo + crSales.getString(0) + "" + "\n");
                    // Format widths are minimums, not limits. 21 + 21 fills 42 columns, but a
                    // longer value is not cut and widens the line.
                    SData.append(String.format("%-21s", "DATE " + crSales.getString(1)));
                    SData.append(String.format("%21s", "TIME " + crSales.getString(2)) + "\n");
                    SData.append(this.seperator);
                    // The label is padded to 10 so the address lines, indented by 10 spaces, line
                    // up under the name.
                    SData.append(String.format("%-10s", SType));
                    SData.append(crSales.getString(5) + "" + "\n");
                    if (crSales.getString(6).trim().length() > 0) {
                        SData.append(String.format("%-10s", ""));
                        SData.append(crSales.getString(6) + "" + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        SData.append(String.format("%-10s", ""));
                        SData.append(crSales.getString(7) + "" + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        SData.append(String.format("%-10s", ""));
                        SData.append(crSales.getString(8) + "" + "\n");
                    }
                    if (crSales.getString(11).trim().length() > 0) {
                        // Resets the caption rather than relying on the value left by the company
                        // header.
                        TrnCaption = "TRN ";
                        if (permissions.gstTax == 1) {
                            TrnCaption = "GSTIN ";
                        }
                        SData.append(String.format("%-10s", TrnCaption));
                        SData.append(crSales.getString(11) + "" + "\n");
                    }
                    SData.append(this.seperator);
                    SData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSales, ID, 10, this.seperator));
                    SData.append(String.format("%-42s", "ItemName-Barcode") + "" + "\n");
                    if (dbUtils.L3()) {
                        SData.append(String.format("%7s", dbUtils.K3()));
                        SData.append(String.format("%7s", "Count") + "" + "\n");
                    }
                    // Two header rows of 12+12+18 and 6+13+23, each summing to 42. The item rows
                    // below must use the same widths to stay aligned.
                    SData.append(String.format("%12s", "Qty"));
                    SData.append(String.format("%12s", "Rate"));
                    SData.append(String.format("%18s", "Gross AMT") + "" + "\n");
                    SData.append(String.format("%6s", "Tax%"));
                    SData.append(String.format("%13s", "TaxAMT"));
                    SData.append(String.format("%23s", "Total") + "" + "\n");
                    SData.append(this.seperator);

                    double Rate, Total, TaxAmt;
                    Boolean FreeItemFound = false;
                    // This pass prints only rows with Qty > 0, but it notes any free quantity. A
                    // row with both paid and free quantity appears here and again under Free
                    // Items.
                    for (int a = 0; a < crSalesDetails.getCount(); a++) {
                        crSalesDetails.moveToPosition(a);
                        if (crSalesDetails.getDouble(4) > 0) {
                            FreeItemFound = true;
                        }
                        if (crSalesDetails.getDouble(3) > 0) {
                            SData.append(String.format("%-42s", crSalesDetails.getString(1) + "-" + crSalesDetails.getString(25)) + "" + "\n");
                            if (dbUtils.A1() && crSalesDetails.getString(24).trim().length() > 0) {
                                SData.append(String.format("%-42s", crSalesDetails.getString(24).trim()) + "" + "\n");
                            }
                            if (dbUtils.J3() && crSalesDetails.getString(26).trim().length() > 0) {
                                SData.append((crSalesDetails.getDouble(27) > 0) ? String.format("%7s", crSalesDetails.getDouble(27)) : "");
                                SData.append(((crSalesDetails.getDouble(28) > 0) ? String.format("%7s", crSalesDetails.getDouble(28)) : "") + "" + "\n");
                            }
                            SData.append(String.format("%12s", MRApplication.decimal.format(crSalesDetails.getDouble(3)) + " " + crSalesDetails.getString(5)));
                            Rate = crSalesDetails.getDouble(6);
                            Total = crSalesDetails.getDouble(17);
                            SData.append(String.format("%12s", String.format("%." + currencyNOD + "f", Rate)));
                            SData.append(String.format("%18s", String.format("%." + currencyNOD + "f", Total)) + "" + "\n");
                            SData.append(String.format("%6s", MRApplication.decimal.format(crSalesDetails.getDouble(7))));
                            TaxAmt = crSalesDetails.getDouble(11);
                            SData.append(String.format("%13s", String.format("%." + currencyNOD + "f", TaxAmt)));
                            // Total is reused here for the tax-inclusive amount,
                            // total+VatAmt+CESSAmt.
                            Total = crSalesDetails.getDouble(19);
                            SData.append(String.format("%23s", String.format("%." + currencyNOD + "f", Total)) + "" + "\n");


                        }
                    }
                    // A second pass over the same cursor prints only free quantities. The blank 12
                    // and 18 columns keep the quantity under the Qty header.
                    if (FreeItemFound) {
                        SData.append("*Free Items" + "\n");
                        for (int a = 0; a < crSalesDetails.getCount(); a++) {
                            crSalesDetails.moveToPosition(a);
                            if (crSalesDetails.getDouble(4) > 0) {
                                SData.append(String.format("%-42s", crSalesDetails.getString(1)) + "" + "\n");
                                if (dbUtils.A1() && crSalesDetails.getString(24).trim().length() > 0) {
                                    SData.append(String.format("%-42s", crSalesDetails.getString(24).trim()) + "" + "\n");
                                }
                                SData.append(String.format("%12s", MRApplication.decimal.format(crSalesDetails.getDouble(4)) + " " + crSalesDetails.getString(5)));
                                SData.append(String.format("%12s", ""));
                                SData.append(String.format("%18s", "") + "" + "\n");
                            }
                        }
                    }
                    SData.append(this.seperator);
                    // Closed only after both passes, since the free-item pass rereads it.
                    crSalesDetails.close();
                    crGrossAmt.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        SData.append(String.format("%-20s", "S.Total"));
                    } else {
                        SData.append(String.format("%-20s", "S.Total"));
                    }
                    // Label 20 + colon 1 + value 21 = 42 columns. The final Total line gets 20 +
                    // 22 with no colon.
                    SData.append(String.format("%1s", ":"));
                    SData.append(String.format("%21s", String.format("%." + currencyNOD + "f", crGrossAmt.getDouble(0))) + "\n");
                    crGrossAmt.close();
                    for (int a = 0; a < crSalesLedgerDetails.getCount(); a++) {
                        crSalesLedgerDetails.moveToPosition(a);
                        SData.append(String.format("%-20s", crSalesLedgerDetails.getString(0).trim()));
                        SData.append(String.format("%1s", ":"));
                        SData.append(String.format("%21s", String.format("%." + currencyNOD + "f", crSalesLedgerDetails.getDouble(2))) + "\n");
                    }
                    crSalesLedgerDetails.close();
                    SData.append(String.format("%-20s", "Total"));
                    // Prints the stored voucher amount rather than recomputing it from the lines
                    // and ledgers above.
                    SData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");
                    if (dbUtils.K1() && crSales.getString(14).trim().length() > 0) {
                        SData.append("" + "\n");
                        SData.append("Narration : " + crSales.getString(14).trim());
                    }
                    if (crSales.getString(15).trim().length() > 0) {
                        SData.append("" + "\n");
                        SData.append("Est Delivery Date : " + crSales.getString(15).trim());
                    }
                    // The prefix is chosen by the voucher type in column 13 and appended only when
                    // non-empty.
                    String BillPrintingPrefix = dbUtils.C3("ORDER", crSales.getString(13));
                    if (BillPrintingPrefix.length() > 0) {
                        SData.append("" + "\n");
                        SData.append(BillPrintingPrefix);
                    }
                    if (dbUtils.e2()) {
                        SData.append("" + "\n");
                        SData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "" + "\n");
                    }
                }
                // If no order row matched, nothing is appended, forcheck stays empty, and the
                // method still returns true.
                crSales.close();
            }
            // forcheck is cleared at the start, so on an exception it stays empty while the
            // message goes to tvMessage.
            forcheck.append(SData);
            SData.delete(0, SData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Short 32-column order slip listing only item names and total quantity, with no prices, taxes
     * or company header.
     */
    private boolean creatSalesOrderDetailsData() {
        Cursor crSales, crSalesDetails;
        String SType = "Customer : ", LNo = "NO.";
        StringBuilder SData = new StringBuilder();
        try {
            forcheck.delete(0, forcheck.length());
            crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()}
            );
            crSalesDetails = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc," +
                    "VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    SData.delete(0, SData.length());
                    crSales.moveToPosition(0);
                    SData.append("" + "\n");
                    SData.append(StringUtils.center("SALES ORDER", 32) + "" + "\n");
                    SData.append(this.seperator);
                    SData.append(LNo + crSales.getString(0) + "" + "\n");
                    // 16 + 16 fills the 32-column width of this slip.
                    SData.append(String.format("%-16s", "DATE " + crSales.getString(1)));
                    SData.append(String.format("%16s", "TIME " + crSales.getString(2)) + "\n");
                    SData.append(this.seperator);
                    SData.append(String.format("%-10s", SType));
                    SData.append(crSales.getString(5) + "" + "\n");
                    SData.append(this.seperator);
                    SData.append(String.format("%-25s", "ItemName"));
                    SData.append(String.format("%7s", "Qty") + "" + "\n");
                    SData.append(this.seperator);
                    for (int a = 0; a < crSalesDetails.getCount(); a++) {
                        crSalesDetails.moveToPosition(a);
                        SData.append(String.format("%-32s", crSalesDetails.getString(1)) + "" + "\n");
                        // Paid and free quantity are added together, so Qty 3 with fQty 1 prints
                        // 4.
                        SData.append(String.format("%32s", MRApplication.decimal.format(crSalesDetails.getDouble(3) + crSalesDetails.getDouble(4))) + "" + "\n");
                    }
                    SData.append(this.seperator);
                    crSalesDetails.close();
                }
                crSales.close();
            }
            forcheck.append(SData);
            SData.delete(0, SData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
