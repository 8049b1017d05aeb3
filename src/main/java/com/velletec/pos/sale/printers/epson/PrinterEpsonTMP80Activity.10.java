package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Activity that queues receipt commands on an Epson printer and takes its print callbacks and view
 * clicks.
 */
public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener, View.OnClickListener {


    /**
     * Shared static printer. Every method below calls it without a null check, so a null here
     * raises an exception that the catch block reports as a failed print.
     */
    public static Printer mPrinter = null;

    private TextView tvMessage;


    private int ID;

    private String Type;

    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * Decimal places for money. Used both inside SQL round() and in the "%.Nf" formats, so rates
     * and amounts print with the same precision.
     */
    private int currencyNOD = 2;

    private ApplicationPermissions permissions;

    /**
     * Builds the sales order printout from the database and queues it on the Epson printer.
     */
    private boolean creatSalesOrderData() {
        // One buffer is reused. It is flushed with addText and cleared before each style or size
        // change, because those calls only affect text added after them.
        StringBuilder textData = new StringBuilder();

        try {

            // 0 is left, 1 is centre in the ePOS2 alignment constants. The company header is
            // centred and the body switches to left.
            mPrinter.addTextAlign(1);

            //Sales Order
            Cursor cr0 = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // Later reads go by column index, for example 19 InTotalAmt, 22/23 MUNOD/ALTUNOD,
            // 31/33 ConvQty/AConvQty and 35 RateUnit, so a new column must go at the end. The tiny
            // addend lifts halves stored just below .5 before round(). For example, an exclusive
            // rate of 100 with 18 IGST and 0 CESS gives an IncRate of 118.00.
            Cursor cr = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
                    new String[]{String.valueOf(ID)});
            String Tabname = "SalesOrderLedgerDetails";

            if (permissions.taxSeprate == 1) {
                Tabname = "SalesOrderLedgerDetails2";
            }
            // The ledger table depends on taxSeprate. Zero-amount rows are left out, so only
            // charges that change the total are printed.
            Cursor crledger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + Tabname + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            Cursor cr3 = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            // If no master row matches, nothing after the centre alignment is queued and the
            // method still returns true.
            if (cr0 != null) {

                if (cr0.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // crCompany must already hold at least one row. Its fields are read by fixed
                    // index, for example 3 name, 12 tax number and 39 excise number.
                    crCompany.moveToPosition(0);
                    cr0.moveToPosition(0);


                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4) + "\n");

                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    // Two optional parts are joined with a comma only when both are present. "A"
                    // and "B" print as "A,B", and either one alone prints without a comma.
                    String AddressStr = "";

                    if (crCompany.getString(16).trim().length() > 0) {
                        AddressStr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (AddressStr.trim().length() > 0) {
                            AddressStr = AddressStr + "," + crCompany.getString(18).trim();
                        } else {
                            AddressStr = crCompany.getString(18).trim();
                        }

                    }
                    if (AddressStr.trim().length() > 0) {
                        textData.append(AddressStr + "\n");
                    }

                    AddressStr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        AddressStr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (AddressStr.trim().length() > 0) {
                            AddressStr = AddressStr + "," + crCompany.getString(9).trim();
                        } else {
                            AddressStr = crCompany.getString(9).trim();
                        }

                    }
                    if (AddressStr.trim().length() > 0) {
                        textData.append(AddressStr + "\n");
                    }


                    if (crCompany.getString(10).trim().length() > 0) {

                        textData.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The same tax-number field is labelled GSTIN under GST and TRN otherwise.
                        if (permissions.gstTax == 1) {
                            textData.append("GSTIN " + crCompany.getString(12).trim() + "\n");
                        } else {
                            textData.append("TRN " + crCompany.getString(12).trim() + "\n");
                        }

                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);

                    textData.append("SALES ORDER" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(0);
                    // seperator starts empty, so these divider appends add nothing unless it holds
                    // a line.
                    textData.append(seperator);

                    textData.append("NO." + cr0.getString(0) + "\n");

                    // The layout is 48 characters wide. 24+24 here, 5+43 for the item line,
                    // 7+6+13+5+17 for the figures, and 6+12+8+22 for the totals.
                    textData.append(String.format("%-24s", "DATE " + cr0.getString(1)));
                    textData.append(String.format("%24s", "TIME " + cr0.getString(2)) + "\n");

                    textData.append(seperator);

                    textData.append(String.format("%-10s", "Customer : "));
                    textData.append(cr0.getString(5) + "\n");
                    if (cr0.getString(6).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(cr0.getString(6) + "\n");
                    }
                    if (cr0.getString(7).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(cr0.getString(7) + "\n");
                    }
                    if (cr0.getString(8).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(cr0.getString(8) + "\n");
                    }
                    if (cr0.getString(11).trim().length() > 0) {
                        textData.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        textData.append(cr0.getString(11) + "\n");
                    }

                    textData.append(seperator);

                    textData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, cr0, ID, 10, seperator));

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(String.format("%-5s", "Sln"));

                    // With gstTax 1000 or S4(), the plain layout is used: name only, a Unit column
                    // and a "Sub Total" label. Otherwise the item name carries the HSN, the Tax
                    // column shows IGST percent and the label is "Taxable Amt".
                    if (permissions.gstTax == 1000 || BaseActivity.dbUtils.S4()) {
                        textData.append(String.format("%-43s", "ItemName") + "\n");
                    } else {
                        textData.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    }

                    if (dbUtils.J3()) {
                        textData.append(String.format("%7s", dbUtils.H3()));
                        textData.append(String.format("%7s", dbUtils.I3()) + "\n");

                    }
                    textData.append(String.format("%7s", "Qty"));

                    if (permissions.gstTax == 1000 || BaseActivity.dbUtils.S4()) {
                        textData.append(String.format("%6s", "Unit"));
                    } else {
                        textData.append(String.format("%6s", "Tax"));
                    }

                    textData.append(String.format("%13s", "Rate"));
                    textData.append(String.format("%5s", "Disc"));
                    textData.append(String.format("%17s", "Amount") + "\n");

                    if (dbUtils.g2()) {
                        if (permissions.gstTax != 1000 && !BaseActivity.dbUtils.S4()) {
                            textData.append(String.format("%7s", ""));
                            textData.append(String.format("%6s", ""));
                            textData.append(String.format("%13s", "Inc.Rate"));
                            textData.append(String.format("%5s", ""));
                            textData.append(String.format("%17s", "Inc.Amount") + "\n");
                        }
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    int Sln = 0;
                    boolean FFlg = false;
                    // A line is numbered and printed only when Qty > 0. A line that has only free
                    // quantity shows up just in the free-items section, and Sln counts only the
                    // printed lines.
                    for (int ci = 0; ci < cr.getCount(); ci++) {
                        cr.moveToPosition(ci);
                        if (cr.getDouble(4) > 0) {
                            FFlg = true;
                        }
                        if (cr.getDouble(3) > 0) {
                            Sln = Sln + 1;
                            textData.append(String.format("%-5s", "" + Sln));
                            if (permissions.gstTax == 1000 || BaseActivity.dbUtils.S4()) {
                                textData.append(String.format("%-43s", cr.getString(1)) + "\n");
                            } else {
                                textData.append(String.format("%-43s", cr.getString(1) + "-" + cr.getString(2)) + "\n");
                            }

                            if (dbUtils.J3()) {
                                if (cr.getString(26).trim().length() > 0) {
                                    // XQty and XCount print only when positive, using Double's
                                    // default text. For example, 2 prints as "2.0" padded to 7.
                                    textData.append((cr.getDouble(27) > 0 ? String.format("%7s", cr.getDouble(27)) : "") + (cr.getDouble(28) > 0 ? String.format("%7s", cr.getDouble(28)) : "") + "\n");
                                }
                            }


                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line's
                            // unit is the second unit. Both default to 3 in the query, so 2.5
                            // prints as "2.500".
                            int NOD = cr.getInt(22);
                            if (cr.getString(5).trim().equals(cr.getString(21))) {
                                NOD = cr.getInt(23);
                            }
                            textData.append(String.format("%7s", String.format("%." + NOD + "f", cr.getDouble(3))));

                            if (permissions.gstTax == 1000 || BaseActivity.dbUtils.S4()) {
                                textData.append(String.format("%6s", cr.getString(5)));
                            } else {
                                textData.append(String.format("%6s", MRApplication.decimal.format(cr.getDouble(8))));
                            }

                            textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", cr.getDouble(6))));
                            textData.append(String.format("%5s", MRApplication.decimal.format(cr.getDouble(10))));
                            textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", cr.getDouble(17))) + "\n");

                            if (dbUtils.g2() && permissions.gstTax != 1000 && !BaseActivity.dbUtils.S4()) {
                                double IRate = 0;

                                double rQty = 0;

                                // The inclusive unit rate divides the inclusive amount by the
                                // quantity in the rate's unit. ConvQty is used when RateUnit is
                                // the first unit, otherwise AConvQty. For example, 236 / 2 =
                                // 118.00. A zero quantity leaves the rate at 0 instead of
                                // dividing.
                                if (cr.getString(35).equals(cr.getString(20))) {
                                    rQty = cr.getDouble(31);
                                } else {
                                    rQty = cr.getDouble(33);
                                }


                                if (rQty > 0) {
                                    IRate = cr.getDouble(19) / rQty;
                                    IRate = BaseActivity.dbUtils.c5(IRate, currencyNOD);
                                }
                                textData.append(String.format("%7s", ""));
                                textData.append(String.format("%6s", ""));
                                textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", IRate)));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", cr.getDouble(19))) + "\n");
                            }
                        }
                    }

                    // This second pass lists free quantities without prices. It reuses cr, so cr
                    // can be closed only after this loop.
                    if (FFlg) {
                        textData.append("*Free Items\n");
                        for (int ci = 0; ci < cr.getCount(); ci++) {
                            cr.moveToPosition(ci);
                            if (cr.getDouble(4) > 0) {
                                textData.append(String.format("%-5s", "**"));
                                textData.append(String.format("%-43s", cr.getString(1)) + "\n");

                                int NOD = cr.getInt(22);
                                if (cr.getString(5).trim().equals(cr.getString(21))) {
                                    NOD = cr.getInt(23);
                                }
                                textData.append(String.format("%7s", String.format("%." + NOD + "f", cr.getDouble(4))));
                                textData.append(String.format("%6s", ""));
                                textData.append(String.format("%13s", ""));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%17s", "") + "\n");
                            }
                        }
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    cr.close();
                    cr3.moveToPosition(0);
                    if (permissions.gstTax == 1000 || BaseActivity.dbUtils.S4()) {
                        textData.append(String.format("%-6s", ""));
                        textData.append(String.format("%-12s", "Sub Total"));
                    } else {
                        textData.append(String.format("%-6s", ""));
                        textData.append(String.format("%-12s", "Taxable Amt"));
                    }

                    textData.append(String.format("%8s", ":"));
                    // SUM(total) is the pre-tax line total. Tax and other charges follow as ledger
                    // lines.
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", cr3.getDouble(0))) + "\n");
                    cr3.close();

                    for (int i = 0; i < crledger.getCount(); i++) {
                        crledger.moveToPosition(i);

                        textData.append(String.format("%-6s", ""));
                        textData.append(String.format("%-12s", crledger.getString(0).trim()));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crledger.getDouble(2))) + "\n");
                    }

                    crledger.close();

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-12s", "Total"));
                    // The grand total is the master's VoucherAmount, not a sum of the printed
                    // lines.
                    textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr0.getDouble(3))) + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    if (dbUtils.K1()) {
                        if (cr0.getString(14).trim().length() > 0) {
                            mPrinter.addFeedLine(1);
                            mPrinter.addText("Narration : " + cr0.getString(14).trim());
                        }
                    }
                    if (cr0.getString(15).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Est Delivery Date : " + cr0.getString(15).trim());
                    }
                    // Terms text is chosen by the voucher type and printed only when non-empty.
                    String Terms = BaseActivity.dbUtils.C3("ORDER", cr0.getString(13));
                    if (Terms.length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText(Terms);
                    }
                    if (dbUtils.e2()) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }

                cr0.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
