package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the number of decimals for money amounts. It is used both in the SQL round() and in
     * "%.Nf" formats, e.g. 2 gives "%.2f".
     */
    private int currencyNOD = 2;
    private TextView tvMessage;
    private ApplicationPermissions permissions;

    private StringBuilder headingstr = new StringBuilder();
    private StringBuilder forcheck = new StringBuilder();
    /**
     * This is appended as is between sections with no newline added, so any value set must end
     * with its own line break.
     */
    private String seperator = "";

    private Cursor crCompany = null;

    private String Type;
    private int ID;

    /**
     * Builds the sales-order printout for ID, putting the company header in headingstr and the
     * body in forcheck. It returns true even when no master row matches. It returns false only
     * when an exception occurs, and shows that exception's text in tvMessage.
     */
    private boolean creatSalesOrderData() {
        StringBuilder printSb = new StringBuilder();
        try {
            // Columns are read by index (3 VoucherAmount, 5 Party, 6-8 address, 11 GSTIN, 13
            // VchType, 14 Narration, 15 DeliveryDate). The address columns come back as '' when
            // NULL so the trim checks below can run. Party falls back to the party name when
            // MailingName is empty.
            Cursor crSalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as " +
                    "VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email," +
                    "Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // The 0.00000000000009 added before round() pushes values that sit just below a half
            // back over it, so a stored 2.675 (really 2.67499999…) rounds to 2.68 and not 2.67.
            // Columns are read by index below (1 ItemName, 3 Qty, 4 fQty, 5 Unit, 8 IGST, 10 disc,
            // 17 total, 19 InTotalAmt, 20/21 units, 22/23 decimals, 31/33 converted qty, 35
            // RateUnit), so reordering the select list breaks the printout.
            Cursor crSalesDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS," +
                    "sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
                    "round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                    "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                    "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode," +
                    "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                    "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty," +
                    "ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd" +
                    " LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            // taxSeprate chooses which ledger table supplies the charge lines under the subtotal.
            String tablename = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
            // Keeping only rows with a nonzero Amount drops both zero rows and rows whose Amount
            // is NULL.
            Cursor crAmountDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tablename + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crSalesMaster != null) {
                if (crSalesMaster.getCount() > 0) {

                    printSb.delete(0, printSb.length());

                    // crCompany must already hold at least one row before this runs, with columns
                    // up to index 39.
                    crCompany.moveToPosition(0);
                    crSalesMaster.moveToPosition(0);

                    printSb.append(crCompany.getString(3) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        printSb.append((crCompany.getString(4)) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        printSb.append((crCompany.getString(5)) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        printSb.append((crCompany.getString(6)) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        printSb.append("PIN " + (crCompany.getString(7)) + "\n");
                    }

                    // Joins the two company fields with a comma, e.g. "A" and "B" give "A,B". If
                    // only one is present it is printed alone.
                    String branch = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        branch = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (branch.trim().length() > 0) {
                            branch += ("," + crCompany.getString(18).trim());
                        } else {
                            branch = crCompany.getString(18).trim();
                        }

                    }
                    if (branch.trim().length() > 0) {
                        printSb.append(branch + "\n");
                    }

                    // Combines the two phone fields the same way as the branch line.
                    String mobile = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        mobile = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (mobile.trim().length() > 0) {
                            mobile += ("," + crCompany.getString(9).trim());
                        } else {
                            mobile = crCompany.getString(9).trim();
                        }

                    }
                    if (mobile.trim().length() > 0) {
                        printSb.append(mobile + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        printSb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
                        printSb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        printSb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    printSb.append("\n");
                    printSb.append("SALES ORDER\n");
                    // The heading and body go to separate buffers. Neither is cleared here, so a
                    // second call appends a second copy.
                    headingstr.append(printSb);
                    printSb.delete(0, printSb.length());

                    printSb.append(seperator);

                    printSb.append("NO." + (crSalesMaster.getString(0)) + "\n");
                    // The two fields are 29 and 28 columns, giving the same 57 columns as the item
                    // name line and the 16+5+15+5+16 row below.
                    printSb.append(String.format("%-29s", "DATE " + (crSalesMaster.getString(1))));
                    printSb.append(String.format("%28s", "TIME " + (crSalesMaster.getString(2))) + "\n");

                    printSb.append(seperator);
                    // "Customer : " is 11 characters, wider than the 10-column field, so it is not
                    // padded. The address lines below use a 10-column indent and start one column
                    // left of the name.
                    printSb.append(String.format("%-10s", "Customer : "));
                    printSb.append((crSalesMaster.getString(5)) + "\n");
                    if (crSalesMaster.getString(6).trim().length() > 0) {
                        printSb.append(String.format("%-10s", ""));
                        printSb.append((crSalesMaster.getString(6)) + "\n");
                    }
                    if (crSalesMaster.getString(7).trim().length() > 0) {
                        printSb.append(String.format("%-10s", ""));
                        printSb.append((crSalesMaster.getString(7)) + "\n");
                    }
                    if (crSalesMaster.getString(8).trim().length() > 0) {
                        printSb.append(String.format("%-10s", ""));
                        printSb.append((crSalesMaster.getString(8)) + "\n");
                    }
                    if (crSalesMaster.getString(11).trim().length() > 0) {
                        printSb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        printSb.append((crSalesMaster.getString(11)) + "\n");
                    }
                    printSb.append(seperator);

                    printSb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSalesMaster, ID, 10, seperator));

                    printSb.append(String.format("%-57s", "ItemName") + "\n");
                    if (dbUtils.L3()) {
                        printSb.append(String.format("%7s", dbUtils.K3()));
                        printSb.append(String.format("%7s", "Count") + "\n");
                    }
                    printSb.append((String.format("%16s", "Qty")));
                    // In these modes the Unit column replaces the Tax column. The rows below
                    // follow the same condition.
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        printSb.append((String.format("%5s", "Unit")));
                    } else {
                        printSb.append((String.format("%5s", "Tax")));
                    }
                    printSb.append(String.format("%15s", "Rate"));
                    printSb.append((String.format("%5s", "Disc")));
                    printSb.append(String.format("%16s", "Amount") + "\n");

                    // The inclusive rate and amount row appears only when the Tax column is shown.
                    if (dbUtils.g2() && (permissions.gstTax != 1000 && !dbUtils.S4())) {
                        printSb.append(String.format("%16s", ""));
                        printSb.append((String.format("%5s", "")));
                        printSb.append(String.format("%15s", "Inc.Rate"));
                        printSb.append((String.format("%5s", "")));
                        printSb.append(String.format("%16s", "Inc.Amount") + "\n");
                    }

                    printSb.append(seperator);
                    boolean isFreeItemAvail = false;

                    for (int i = 0; i < crSalesDetails.getCount(); i++) {
                        crSalesDetails.moveToPosition(i);
                        // Any line with a free quantity sets the flag. The same line still appears
                        // in the main list if its Qty is also above zero. A line with neither is
                        // never printed.
                        if (crSalesDetails.getDouble(4) > 0) {
                            isFreeItemAvail = true;
                        }
                        if (crSalesDetails.getDouble(3) > 0) {
                            printSb.append((String.format("%-57s", crSalesDetails.getString(1)) + "\n"));
                            if (dbUtils.A1() && crSalesDetails.getString(24).trim().length() > 0) {
                                printSb.append((String.format("%-57s", crSalesDetails.getString(24).trim()) + "\n"));
                            }
                            if (dbUtils.J3()) {
                                if (crSalesDetails.getString(26).trim().length() > 0) {
                                    // Each extra value gets a 7-column field only when it is above
                                    // zero. Otherwise that field is left out.
                                    printSb.append(crSalesDetails.getDouble(27) > 0 ? String.format("%7s", crSalesDetails.getDouble(27)) : "");
                                    printSb.append((crSalesDetails.getDouble(28) > 0 ? String.format("%7s", crSalesDetails.getDouble(28)) : "") + "\n");
                                }
                            }
                            // The quantity uses MUNOD decimals, or ALTUNOD when the line unit is
                            // the second unit. Both default to 3 when the item has no master row.
                            int decimal = crSalesDetails.getInt(22);
                            if (crSalesDetails.getString(5).trim().equals(crSalesDetails.getString(21))) {
                                decimal = crSalesDetails.getInt(23);
                            }

                            printSb.append(String.format("%16s", String.format("%." + decimal + "f", crSalesDetails.getDouble(3))));
                            if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                printSb.append((String.format("%5s", crSalesDetails.getString(5))));
                            } else {
                                // The Tax column shows the IGST percentage, not an amount.
                                printSb.append((String.format("%5s", MRApplication.decimal.format(crSalesDetails.getDouble(8)))));
                            }
                            printSb.append(String.format("%15s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(6))));
                            printSb.append((String.format("%5s", MRApplication.decimal.format(crSalesDetails.getDouble(10)))));
                            // The Amount column is the pre-tax line total.
                            printSb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(17))) + "\n");

                            if (dbUtils.g2() && (permissions.gstTax != 1000 && !dbUtils.S4())) {
                                double Rate = 0;
                                // The inclusive rate is InTotalAmt divided by the converted
                                // quantity for the rate unit, e.g. 236.00 over 2 gives 118.00.
                                // ConvQty is used when RateUnit is the first unit, otherwise
                                // AConvQty.
                                if (crSalesDetails.getString(35).equals(crSalesDetails.getString(20))) {
                                    Rate = crSalesDetails.getDouble(31);
                                } else {
                                    Rate = crSalesDetails.getDouble(33);
                                }
                                // A zero or negative quantity prints 0.00 and never divides.
                                if (Rate > 0) {
                                    Rate = dbUtils.c5((crSalesDetails.getDouble(19) / Rate), currencyNOD);
                                } else {
                                    Rate = 0.0d;
                                }
                                printSb.append(String.format("%16s", ""));
                                printSb.append((String.format("%5s", "")));
                                printSb.append(String.format("%15s", String.format("%." + currencyNOD + "f", Rate)));
                                printSb.append((String.format("%5s", "")));
                                printSb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(19))) + "\n");
                            }
                        }
                    }
                    if (isFreeItemAvail) {
                        printSb.append("*Free Items\n");
                        for (int j = 0; j < crSalesDetails.getCount(); j++) {
                            crSalesDetails.moveToPosition(j);
                            if (crSalesDetails.getDouble(4) > 0) {
                                printSb.append((String.format("%-57s", crSalesDetails.getString(1)) + "\n"));
                                if (dbUtils.A1() && crSalesDetails.getString(24).trim().length() > 0) {
                                    printSb.append((String.format("%-57s", crSalesDetails.getString(24).trim()) + "\n"));
                                }
                                int decimal = crSalesDetails.getInt(22);
                                if (crSalesDetails.getString(5).trim().equals(crSalesDetails.getString(21))) {
                                    decimal = crSalesDetails.getInt(23);
                                }
                                printSb.append(String.format("%16s", String.format("%." + decimal + "f", crSalesDetails.getDouble(4))));
                                printSb.append((String.format("%5s", "")) + "\n");
                            }
                        }
                    }

                    printSb.append(seperator);
                    // This cursor is closed only after both the main pass and the free-item pass
                    // have read it.
                    crSalesDetails.close();
                    crTotals.moveToPosition(0);

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        printSb.append(String.format("%-20s", "S.Total"));
                    } else {
                        printSb.append(String.format("%-20s", "S.Total"));
                    }

                    // 20 + 1 + 36 columns keep each charge line at the 57-column width.
                    printSb.append(String.format("%1s", ":"));
                    // The subtotal is the sum of pre-tax line totals. Ledger charges follow it.
                    printSb.append(String.format("%36s", String.format("%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");
                    crTotals.close();

                    for (int i = 0; i < crAmountDetails.getCount(); i++) {

                        crAmountDetails.moveToPosition(i);

                        printSb.append(String.format("%-20s", crAmountDetails.getString(0).trim()));
                        printSb.append(String.format("%1s", ":"));
                        printSb.append(String.format("%36s", String.format("%." + currencyNOD + "f", crAmountDetails.getDouble(2))) + "\n");

                    }
                    crAmountDetails.close();

                    printSb.append(String.format("%-20s", "Total"));
                    // The grand total is the stored VoucherAmount, not a sum of the lines printed
                    // above. The 20 + 37 columns keep the 57-column width without a colon.
                    printSb.append(String.format("%37s", String.format("%." + currencyNOD + "f", crSalesMaster.getDouble(3))) + "\n");

                    if (dbUtils.K1()) {
                        if (crSalesMaster.getString(14).trim().length() > 0) {
                            printSb.append("\n");
                            printSb.append("Narration : " + (crSalesMaster.getString(14).trim()));
                        }
                    }
                    if (crSalesMaster.getString(15).trim().length() > 0) {
                        printSb.append("\n");
                        printSb.append("Est Delivery Date : " + (crSalesMaster.getString(15).trim()));
                    }
                    String description = dbUtils.C3("ORDER", crSalesMaster.getString(13));
                    // The description is printed only when non-empty.
                    if (description.length() > 0) {
                        printSb.append("\n");
                        printSb.append(description);
                    }

                    if (dbUtils.e2()) {
                        printSb.append("\n");
                        printSb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crSalesMaster.close();
            }
            // If no master row was found, this appends an empty string.
            forcheck.append(printSb);
            printSb.delete(0, printSb.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
