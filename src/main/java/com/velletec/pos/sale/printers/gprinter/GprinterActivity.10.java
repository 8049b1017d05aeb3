package com.velletec.pos.sale.printers.gprinter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class GprinterActivity extends BaseActivity implements View.OnClickListener {

    private EscPrinterCommands.EscPrinter esc = null;
    /**
     * This is appended verbatim with no line break added, so it must carry its own line ending to
     * sit on a line of its own.
     */
    private String seperator = "";
    /**
     * Decimal places for money. It is spliced into both the SQL rounding and the format patterns,
     * so it must be a non-negative whole number.
     */
    private int currencyNOD = 2;
    private Bitmap logoimg = null;
    /**
     * This must be open and hold a row with at least 40 columns before the receipt is built, since
     * index 39 is read.
     */
    private Cursor crCompany = null;

    private int ID;
    private String Type;
    private ApplicationPermissions permissions;
    private TextView tvMessage;

    /*
     * Builds the sales order receipt into the printer command buffer.
     * Returns false and shows the error when building fails.
     */
    private boolean creatSalesOrderData() {
        StringBuilder sb = new StringBuilder();

        try {
            // Only the master row is limited to the current company. Details, ledgers and totals
            // below are found through MID, which matches the master's _id.
            Cursor crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                            + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
                            + "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                            + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,"
                            + "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,"
                            + "DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from "
                            + "SalesOrderMaster  where _id =? and CompanyId=?", new String[]{
                            String.valueOf(ID), dbUtils.getCompanyId()});

            // The tiny addend lifts values stored just below a half step before SQLite rounds
            // them. With currencyNOD 2, an entered rate of 2.675 prints as 2.68 rather than 2.67.
            // When rates are not inclusive, the tax is added on top: a rate of 100 with IGST 18
            // and CESS 0 gives 118.00.
            Cursor crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,"
                            + "sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,"
                            + "sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
                            + currencyNOD
                            + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
                            + currencyNOD
                            + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,"
                            + "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
                            + "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"
                            + "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,"
                            + "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,"
                            + "ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on "
                            + "sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  "
                            + "where MID=?", new String[]{String.valueOf(ID)});

            // The taxSeprate setting chooses which ledger table supplies the tax and charge lines.
            String ledgerDetails = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2"
                    : "SalesOrderLedgerDetails";

            // Zero and NULL amounts are left out, so unused ledgers never print.
            Cursor crLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerDetails + " where "
                    + "MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            // Column 0 is the sum of line totals before tax. It is what the receipt shows as the
            // sub-total or taxable amount.
            Cursor crAmount = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from "
                    + "SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});

            // With no master row, nothing is added to the printer and the method still returns
            // true.
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                    // The logo needs the setting on, a loaded bitmap and a non-empty path. A
                    // failure while printing it is only logged, so the rest of the receipt still
                    // prints. Without a logo, one line feed takes its place.
                    if (dbUtils.isLogoPrintEnabled() == true && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLines((byte) 0x01);
                    }
                    esc.setPrintMode(EscPrinterCommands.EscPrinter.FontType.FONTB,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.printAndLineFeed();
                    // Everything after the company name uses FONTA with all toggles off.
                    esc.setPrintMode(EscPrinterCommands.EscPrinter.FontType.FONTA,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.addText(crCompany.getString(6));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.addText("PIN " + crCompany.getString(7));
                        esc.printAndLineFeed();
                    }
                    String CmpDet = "";
                    // Two company fields are joined with a comma, skipping empty ones: "A" and "B"
                    // give "A,B", while "A" and "" give "A".
                    if (crCompany.getString(16).trim().length() > 0) {
                        CmpDet = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CmpDet.trim().length() > 0) {
                            CmpDet += "," + crCompany.getString(18).trim();
                        } else {
                            CmpDet = crCompany.getString(18).trim();
                        }
                    }
                    if (CmpDet.trim().length() > 0) {
                        esc.addText(CmpDet);
                        esc.printAndLineFeed();
                    }
                    CmpDet = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CmpDet = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CmpDet.trim().length() > 0) {
                            CmpDet += "," + crCompany.getString(9).trim();
                        } else {
                            CmpDet = crCompany.getString(9).trim();
                        }
                    }
                    if (CmpDet.trim().length() > 0) {
                        esc.addText(CmpDet);
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label is GSTIN when gstTax is 1, and TRN for any other value.
                        esc.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                        esc.printAndLineFeed();
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        esc.addText("EXCISE NO:" + crCompany.getString(39));
                        esc.printAndLineFeed();
                    }

                    esc.addText("SALES ORDER");
                    esc.printAndLineFeed();

                    sb.delete(0, sb.length());

                    // Body text is gathered in sb and handed over in a single addText below, so
                    // this left alignment applies to all of it.
                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                    sb.append(seperator);
                    // Every row assumes a 48-character line: 24+24 here, 5+43 for the name row,
                    // 7+6+13+5+17 for the figures row, 6+12+8+22 for sub-totals and 6+12+30 for
                    // the total. String.format pads but never truncates, so a longer value shifts
                    // the rest of its row.
                    sb.append("NO." + crMaster.getString(0) + "\n");// VoucherNo
                    sb.append(String.format("%-24s", "DATE " + crMaster.getString(1)));// VoucherDate
                    sb.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");// VoucherTime

                    sb.append(seperator);
                    // Address and GSTIN lines below are indented 10 characters to sit under the
                    // party name.
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crMaster.getString(5) + "\n");// PartyName
                    if (crMaster.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(6) + "\n");// Address
                    }

                    if (crMaster.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(7) + "\n");// Address2
                    }

                    if (crMaster.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(8) + "\n");// Address3
                    }

                    if (crMaster.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        sb.append(crMaster.getString(11) + "\n");// GSTIN
                    }
                    sb.append(seperator);
                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));
                    sb.append(String.format("%-5s", "Sln"));
                    // This condition decides whether HSN is shown and whether the column is Unit
                    // or Tax. It must stay identical in the matching row code below, or headers
                    // and values go out of step.
                    if (permissions.gstTax == 1000 || dbUtils.isTaxHidden() == true) {
                        sb.append(String.format("%-43s",
                                "ItemName")
                                + "\n");// ItemName
                    } else {
                        sb.append(String.format("%-43s",
                                "ItemName-HSN") + "\n");// ItemName-HSN
                    }

                    if (dbUtils.isXFieldEnabled() == true) {
                        sb.append(String.format("%7s", dbUtils.getXQtyCaption())); // XQty Caption
                        sb.append(String.format("%7s", dbUtils.getXCountCaption()) + "\n"); // XCount Caption
                    }

                    sb.append(String.format("%7s", "Qty"));// Qty

                    if (permissions.gstTax == 1000 || dbUtils.isTaxHidden() == true) {
                        sb.append(String.format("%6s", "Unit"));// Unit
                    } else {
                        sb.append(String.format("%6s", "Tax"));// Tax%
                    }
                    sb.append(String.format("%13s",
                            "Rate"));// Rate
                    sb.append(String.format("%5s",
                            "Disc"));// Disc
                    sb.append(String.format("%17s",
                            "Amount") + "\n");// Total Amt
                    // This must match the condition around the per-item inclusive line, so the
                    // caption appears only when those values are printed.
                    if (dbUtils.isInclusiveRatePrintEnabled() == true && permissions.gstTax != 1000
                            && dbUtils.isTaxHidden() == false) {
                        sb.append(String.format("%7s", ""));// Qty
                        sb.append(String.format("%6s", ""));// Tax%
                        sb.append(String.format("%13s",
                                "Inc.Rate"));// IncRate
                        sb.append(String.format("%5s", ""));// Disc
                        sb.append(String.format("%17s",
                                "Inc.Amount") + "\n");// IncTotal Amt
                    }
                    sb.append(seperator);

                    int lineNO = 0;
                    boolean freeItem = false;

                    for (int d = 0; d < crDetails.getCount(); d++) {
                        crDetails.moveToPosition(d);

                        // A free quantity only sets the flag here. A row with both a paid and a
                        // free quantity appears in both lists.
                        if (crDetails.getDouble(4) > 0) {
                            freeItem = true;
                        }

                        if (crDetails.getDouble(3) <= 0) { // -- Not for free
                            // items
                            continue;
                        }

                        // Line numbers count only printed paid rows, so skipped rows leave no gaps
                        // in the numbering.
                        ++lineNO;

                        sb.append(String.format("%-5s", (lineNO + "")));// Slno
                        if (permissions.gstTax == 1000 || dbUtils.isTaxHidden() == true) {
                            sb.append(String.format("%-43s",
                                    crDetails.getString(1)) + "\n");// ItemName
                        } else {
                            sb.append(String.format("%-43s",
                                    crDetails.getString(1) + "-" + crDetails.getString(2)) + "\n");// ItemName-HSN
                        }

                        // X values print only for items with a non-empty XField, even though the
                        // caption line prints whenever the feature is on.
                        if (dbUtils.isXFieldEnabled() == true && crDetails.getString(26).trim().length() > 0) {
                            if (crDetails.getDouble(27) > 0.0D) {// XQty
                                sb.append(String.format("%7s",
                                        crDetails.getDouble(27)));
                            } else {
                                sb.append("");
                            }

                            if (crDetails.getDouble(28) > 0.0D) {// XCount
                                sb.append(String.format("%7s",
                                        crDetails.getDouble(28)) + "\n");
                            } else {
                                sb.append("" + "\n");
                            }
                        }

                        // Quantity decimals come from the main unit's MUNOD (default 3) unless the
                        // line is in the second unit, where ALTUNOD applies. A value of 3 prints
                        // 2.5 as 2.500.
                        int NOD = crDetails.getInt(22);

                        if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                            NOD = crDetails.getInt(23);
                        }

                        sb.append(String.format("%7s", String.format("%." + NOD + "f",
                                crDetails.getDouble(3))));// Qty

                        if (permissions.gstTax == 1000 || dbUtils.isTaxHidden() == true) {
                            sb.append(String.format("%6s", crDetails.getString(5)));// Unit
                        } else {
                            sb.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(8))));// Tax%
                        }

                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f",
                                crDetails.getDouble(6))));// Rate
                        sb.append(String.format("%5s",
                                MRApplication.decimal.format(crDetails.getDouble(10))));// Disc
                        sb.append(String.format("%17s", String.format("%." + currencyNOD + "f",
                                crDetails.getDouble(17))) + "\n");// TotalAmt
                        if (dbUtils.isInclusiveRatePrintEnabled() == true && permissions.gstTax != 1000
                                && dbUtils.isTaxHidden() == false) {

                            double unitQty;
                            // The quantity used must match the unit the rate is quoted in. ConvQty
                            // is used when RateUnit is the first unit, and AConvQty otherwise.
                            if (crDetails.getString(35).equals(crDetails.getString(20))) {
                                unitQty = crDetails.getDouble(31);
                            } else {
                                unitQty = crDetails.getDouble(33);
                            }

                            // The rate stays 0 for a zero quantity, so the division never runs.
                            // Otherwise an inclusive total of 236 over a quantity of 2 gives
                            // 118.00.
                            double unitRate = 0.0;
                            if (unitQty > 0.0D) {
                                unitRate = dbUtils.roundTo(crDetails.getDouble(19) / unitQty, currencyNOD);
                            }

                            sb.append(String.format("%7s", ""));// Qty
                            sb.append(String.format("%6s", ""));// Tax
                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f",
                                    unitRate)));// IncRate
                            sb.append(String.format("%5s", ""));// Disc
                            sb.append(String.format("%17s", String.format("%." + currencyNOD + "f",
                                    crDetails.getDouble(19))) + "\n");// IncTotalAmt
                        }
                    }
                    // The second pass lists free quantities, marked "**", with name and quantity
                    // only. No HSN, tax, rate or amount is printed for them.
                    if (freeItem == true) {

                        sb.append("*Free Items\n");

                        for (int d = 0; d < crDetails.getCount(); d++) {
                            crDetails.moveToPosition(d);

                            if (crDetails.getDouble(4) <= 0) { // -- Not for
                                // Paid items
                                continue;
                            }

                            sb.append(String.format("%-5s", "**"));// Slno
                            sb.append(String.format("%-43s",
                                    crDetails.getString(1)) + "\n");// ItemName

                            int NOD = crDetails.getInt(22);

                            if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                NOD = crDetails.getInt(23);
                            }

                            sb.append(String.format("%7s", String.format("%." + NOD + "f",
                                    crDetails.getDouble(4))));// Qty
                            sb.append(String.format("%6s", ""));// Tax
                            sb.append(String.format("%13s", ""));// Rate
                            sb.append(String.format("%5s", ""));// Disc
                            sb.append(String.format("%17s", "") + "\n");// Total
                            // Amt
                        }
                    }
                    sb.append(seperator);

                    // Both passes read this cursor, so it may only be closed after the free-items
                    // loop.
                    crDetails.close();

                    crAmount.moveToPosition(0);
                    // The value is the same either way; only the label changes with the tax
                    // display setting.
                    if (permissions.gstTax == 1000 || dbUtils.isTaxHidden() == true) {
                        sb.append(String.format("%-6s",
                                ""));
                        sb.append(String.format("%-12s",
                                "Sub Total"));// SubTotal
                        sb.append(String.format("%8s",
                                ":"));// Colon
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f",
                                crAmount.getDouble(0)))
                                + "\n");// SubTotalValue
                    } else {
                        sb.append(String.format("%-6s",
                                ""));
                        sb.append(String.format("%-12s",
                                "Taxable Amt"));// SubTotal
                        sb.append(String.format("%8s",
                                ":"));// Colon
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f",
                                crAmount.getDouble(0)))
                                + "\n");// SubTotalValue
                    }
                    crAmount.close();

                    // Each ledger line prints its name padded to 12 characters and its amount
                    // right-aligned to the line end.
                    for (int l = 0; l < crLedgers.getCount(); l++) {
                        crLedgers.moveToPosition(l);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crLedgers.getString(0).trim()));// Ledger
                        sb.append(String.format("%8s",
                                ":"));// Colon
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f",
                                crLedgers.getDouble(2)))
                                + "\n");// Amount
                    }
                    crLedgers.close();

                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s",
                            "Total"));// Total
                    // The grand total is the stored VoucherAmount. It is not recomputed from the
                    // lines and ledgers printed above.
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                            crMaster.getDouble(3)))
                            + "\n");// TotalValue

                    esc.addText(sb.toString());

                    sb.delete(0, sb.length());

                    // Narration, footer and the printed-on stamp each start on a fresh line. The
                    // footer is chosen by "ORDER" together with the voucher type.
                    if (dbUtils.isNarrationPrintEnabled() == true && crMaster.getString(14).trim().length() > 0) {
                        esc.printAndLineFeed();
                        esc.addText("Narration : " + crMaster.getString(14).trim());
                    }

                    String fotText = dbUtils.getFooterText("ORDER", crMaster.getString(13));
                    if (fotText.length() > 0) {
                        esc.printAndLineFeed();
                        esc.addText(fotText);
                    }

                    if (dbUtils.isPrintedOnEnabled() == true) {
                        esc.printAndLineFeed();
                        esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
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
}
