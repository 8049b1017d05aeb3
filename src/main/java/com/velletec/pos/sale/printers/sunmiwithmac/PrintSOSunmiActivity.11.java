package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {

    private int ID;
    private String Type;
    /**
     * Decimal places for money amounts. The value goes into both the SQL round() calls and the
     * %.Nf formats, so both stay in step.
     */
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;
    StringBuilder forcheck = new StringBuilder();
    private TextView tvMessage;

    /**
     * Appended as-is between sections.
     */
    private String seperator = "";

    private Cursor crCompany = null;

    /**
     * Builds the sales-order receipt as plain text, 42 columns wide, into forcheck. It returns
     * false and shows the exception text in tvMessage if anything throws. It returns true
     * otherwise, even when no order matches and forcheck stays empty. crCompany must already be
     * open with at least one row.
     */
    private boolean creatSalesOrderData() {
        StringBuilder allstring = new StringBuilder();
        // Cleared first so a second call does not append a second receipt to the first.
        forcheck.delete(0, forcheck.length());
        try {
            // Address columns are wrapped in ifnull so the trim() calls below get a string. Party
            // falls back to the party name when MailingName is an empty string.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            // The tiny 0.00000000000009 is added before round() so a value stored just below a
            // half, such as 2.67499999, still rounds to 2.68. For a non-inclusive rate of 100 with
            // IGST 18 and CESS 1, IncRate is 119.00.
            Cursor crDetail = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?", new String[]{String.valueOf(ID)});
            String ledgerTable = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
            // The test on Amount drops zero-amount rows (and NULL amounts), so only ledgers that
            // change the total are printed. taxSeprate picks which ledger table is read.
            Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // An aggregate with no GROUP BY always returns one row, so moveToPosition(0) below
            // works even when the order has no detail rows.
            Cursor crSUMInc = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});

            // When no order matches, nothing is appended and the method still returns true.
            if (cr != null) {
                if (cr.getCount() > 0) {
                    int detailCount = 0;
                    int ledgerCount = 0;
                    allstring.delete(0, allstring.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    allstring.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        allstring.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        allstring.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        allstring.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        allstring.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    }
                    String headingAddress = "";
                    // Company columns 16 and 18 share one centred line, joined by a comma and
                    // skipping any blank part. For example, "A" and "B" print as "A,B".
                    if (crCompany.getString(16).trim().length() > 0) {
                        headingAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (headingAddress.trim().length() > 0) {
                            headingAddress += "," + crCompany.getString(18).trim();
                        } else {
                            headingAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (headingAddress.trim().length() > 0) {
                        allstring.append(StringUtils.center(headingAddress, 42) + "\n");
                    }
                    headingAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        headingAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (headingAddress.trim().length() > 0) {
                            headingAddress += "," + crCompany.getString(9).trim();
                        } else {
                            headingAddress = crCompany.getString(9).trim();
                        }
                    }
                    if (headingAddress.trim().length() > 0) {
                        allstring.append(StringUtils.center(headingAddress, 42) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        allstring.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        allstring.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            allstring.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                        }
                    }

                    allstring.append("\n");
                    allstring.append((StringUtils.center("SALES ORDER", 42)) + "\n");
                    allstring.append(seperator);
                    allstring.append("NO." + cr.getString(0) + "\n");
                    // Date is left-aligned in 21 columns and time right-aligned in 21, filling the
                    // 42-column width.
                    allstring.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    allstring.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    allstring.append(seperator);
                    String Party = "";
                    Party = cr.getString(5);
                    allstring.append(String.format("%-" + 10 + "s", "Customer : "));
                    allstring.append(Party + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        allstring.append(String.format("%-" + 10 + "s", ""));
                        allstring.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        allstring.append(String.format("%-" + 10 + "s", ""));
                        allstring.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        allstring.append(String.format("%-" + 10 + "s", ""));
                        allstring.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        allstring.append(String.format("%-" + 10 + "s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        allstring.append(cr.getString(11) + "\n");
                    }
                    allstring.append(seperator);
                    //consignee details
                    allstring.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));
                    allstring.append(String.format("%-42s", "ItemName") + "\n");
                    if (dbUtils.L3()) {
                        allstring.append(String.format("%7s", dbUtils.K3()));
                        allstring.append(String.format("%7s", "Count") + "\n");
                    }
                    // Column widths 11+5+10+5+11 add up to 42. The item rows and the
                    // inclusive-rate line must keep the same widths to stay under these headings.
                    allstring.append(String.format("%11s", "Qty"));
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        allstring.append(String.format("%5s", "Unit"));
                    } else {
                        allstring.append(String.format("%5s", "Tax"));
                    }

                    allstring.append(String.format("%10s", "Rate"));
                    allstring.append(String.format("%5s", "Disc"));
                    allstring.append(String.format("%11s", "Amount"));
                    allstring.append("\n");
                    if (dbUtils.g2()) {
                        if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                            allstring.append(String.format("%11s", ""));
                            allstring.append(String.format("%5s", ""));
                            allstring.append(String.format("%10s", "Inc.Rate"));
                            allstring.append(String.format("%5s", ""));
                            allstring.append(String.format("%11s", "Inc.Amount"));
                            allstring.append("\n");
                        }
                    }
                    allstring.append(seperator);
                    int freeCount = 0;
                    // First pass prints only lines with a paid Qty above zero. Lines with only a
                    // free quantity are skipped here and listed in the second pass.
                    for (detailCount = 0; detailCount < crDetail.getCount(); detailCount++) {
                        crDetail.moveToPosition(detailCount);
                        // Any free quantity on any line turns on the "*Free Items" section below.
                        if (crDetail.getDouble(4) > 0) {
                            freeCount = 1;
                        }

                        if (crDetail.getDouble(3) > 0) {
                            allstring.append(String.format("%-42s", crDetail.getString(1)) + "\n");
                            //sub item name
                            if (dbUtils.A1()) {
                                if (crDetail.getString(24).trim().length() > 0) {
                                    allstring.append(String.format("%-42s", crDetail.getString(24).trim()) + "\n");
                                }
                            }

                            if (dbUtils.J3()) {
                                if (crDetail.getString(26).trim().length() > 0) {
                                    allstring.append(crDetail.getDouble(27) > 0 ? String.format("%7s", (crDetail.getDouble(27))) : "");
                                    allstring.append((crDetail.getDouble(28) > 0 ? String.format("%7s", (crDetail.getDouble(28))) : "") + "\n");
                                }
                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line's
                            // unit equals the item's second unit. Both default to 3 when
                            // ItemMaster has no value.
                            int digit = crDetail.getInt(22);
                            if (crDetail.getString(5).trim().equals(crDetail.getString(21))) {
                                digit = crDetail.getInt(23);
                            }
                            allstring.append(String.format("%11s", String.format("%." + digit + "f", crDetail.getDouble(3))));
                            if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                allstring.append(String.format("%5s", crDetail.getString(5)));
                            } else {
                                allstring.append(String.format("%5s", MRApplication.decimal.format(crDetail.getDouble(8))));
                            }
                            allstring.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetail.getDouble(6))));
                            allstring.append(String.format("%5s", MRApplication.decimal.format(crDetail.getDouble(10))));
                            allstring.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetail.getDouble(17))) + "\n");
                            if (dbUtils.g2()) {
                                if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                                    double sqty = 0;
                                    // The divisor follows the rate unit. ConvQty is used when the
                                    // rate is in the first unit, AConvQty otherwise.
                                    if (crDetail.getString(35).equals(crDetail.getString(20))) {
                                        sqty = crDetail.getDouble(31);
                                    } else {
                                        sqty = crDetail.getDouble(33);
                                    }
                                    double rate = 0;
                                    // A zero quantity leaves the rate at 0 and avoids dividing by
                                    // zero. For example, InTotalAmt 118 over quantity 2 gives
                                    // 59.00.
                                    if (sqty > 0) {
                                        rate = dbUtils.c5(crDetail.getDouble(19) / sqty, currencyNOD);
                                    }
                                    allstring.append(String.format("%11s", ""));
                                    allstring.append(String.format("%5s", ""));
                                    allstring.append(String.format("%10s", String.format("%." + currencyNOD + "f", rate)));
                                    allstring.append(String.format("%5s", ""));
                                    allstring.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetail.getDouble(19))));
                                    allstring.append("\n");
                                }
                            }
                        }

                    }
                    if (freeCount != 0) {
                        allstring.append("*Free Items\n");
                        for (detailCount = 0; detailCount < crDetail.getCount(); detailCount++) {
                            crDetail.moveToPosition(detailCount);
                            if (crDetail.getDouble(4) > 0) {
                                allstring.append(String.format("%-42s", crDetail.getString(1)) + "\n");
                                //sub item name
                                if (dbUtils.A1()) {
                                    if (crDetail.getString(24).trim().length() > 0) {
                                        allstring.append(String.format("%-42s", crDetail.getString(24).trim()) + "\n");
                                    }
                                }

                                int digit = crDetail.getInt(22);
                                if (crDetail.getString(5).trim().equals(crDetail.getString(21))) {
                                    digit = crDetail.getInt(23);
                                }
                                // Free lines print only the free quantity, using the same
                                // unit-based decimals as the paid pass.
                                allstring.append(String.format("%11s", String.format("%." + digit + "f", crDetail.getDouble(4))));
                                allstring.append(String.format("%5s", ""));
                                allstring.append("\n");
                            }
                        }
                    }
                    allstring.append(seperator);
                    // Closed only after both passes, because the free-items pass reads the cursor
                    // again.
                    crDetail.close();
                    crSUMInc.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        allstring.append(String.format("%-20s", "S.Total"));
                    } else {
                        allstring.append(String.format("%-20s", "S.Total"));
                    }
                    // 20 + 1 + 21 columns make up the 42-column line.
                    allstring.append(String.format("%" + 1 + "s", ":"));
                    allstring.append(String.format("%21s", String.format("%." + currencyNOD + "f", crSUMInc.getDouble(0))) + "\n");
                    crSUMInc.close();

                    for (ledgerCount = 0; ledgerCount < crLedger.getCount(); ledgerCount++) {
                        crLedger.moveToPosition(ledgerCount);
                        allstring.append(String.format("%-20s", crLedger.getString(0).trim()));
                        allstring.append(String.format("%" + 1 + "s", ":"));
                        allstring.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();

                    allstring.append(String.format("%-20s", "Total"));
                    allstring.append(String.format("%22s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    if (dbUtils.K1()) {
                        if (cr.getString(14).trim().length() > 0) {
                            allstring.append("\n");
                            allstring.append("Narration : " + cr.getString(14).trim());
                        }
                    }
                    if (cr.getString(15).trim().length() > 0) {
                        allstring.append("\n");
                        allstring.append("Est Delivery Date : " + cr.getString(15).trim());
                    }

                    String ChallanDetails = dbUtils.C3("ORDER", cr.getString(13));
                    if (ChallanDetails.length() > 0) {
                        allstring.append("\n");
                        allstring.append(ChallanDetails);
                    }

                    if (dbUtils.e2()) {
                        allstring.append("\n");
                        allstring.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            // Copied only after the text is complete. If an exception occurs, forcheck stays empty
            // from the clear at the start.
            forcheck.append(allstring);
            allstring.delete(0, allstring.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }
}
