package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Locale;

/**
 * Prints sales receipts on an Epson printer through the ePOS2 Printer, receiving print results as
 * a ReceiveListener.
 */
public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener {


    private int ID;
    private String Type;
    private TextView tvMessage;
    /**
     * Static, so one Printer instance is shared across instances of this activity.
     */
    public static Printer mPrinter = null;
    private ApplicationPermissions permissions;
    /**
     * seperator frames the sale section and seperator_ frames the balance section.
     */
    private String seperator = "", seperator_ = "";
    /**
     * Decimal places for money, used both in the SQL round() and in every amount format.
     */
    private int currencyNOD = 2;

    private Cursor crCompany = null;

    /**
     * Builds the receipt for a sale and, when combined entries are enabled, for its linked return
     * and receipt vouchers, adding text and style commands to mPrinter.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder builder = new StringBuilder();
        try {
            // Without a combined entry, ID is the sales voucher id itself. With SRR on, ID is a
            // CombinedEntryMaster id; if no row matches, SMID stays ID and the return and receipt
            // stay 0.
            int SMID = ID, RTMID = 0, RECMID = 0;
            boolean InclGstMrp = dbUtils.isItemKeywordRemoved();
            String keyWord = dbUtils.getItemKeyword().trim().toUpperCase(Locale.ROOT);
            // A combined entry links the sale with its return and receipt vouchers
            if (permissions.SRR == 1) {
                Cursor crCombinedMaster = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster "
                        + "WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
                if (crCombinedMaster != null) {
                    if (crCombinedMaster.getCount() > 0) {
                        crCombinedMaster.moveToPosition(0);
                        crCombinedMaster.getInt(0);
                        SMID = crCombinedMaster.getInt(1);
                        RTMID = crCombinedMaster.getInt(2);
                        RECMID = crCombinedMaster.getInt(3);
                    }
                    crCombinedMaster.close();
                }
            }
            // Paymentmode and Partyid keep these defaults when no sales voucher is printed. The
            // balance block then uses party 0.
            double ROFF = 0;
            String Paymentmode = "Credit";
            int Partyid = 0;
            if (SMID > 0) {
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);mPrinter.addFeedLine(1);
                Cursor salesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(SMID), dbUtils.getCompanyId()});
                String IGST = "sd.ItemName";
                if (InclGstMrp) {
                    // The keyword is trimmed and upper-cased so it can match against the
                    // upper-cased item name it is stripped from.
                    IGST = "replace(upper(sd.ItemName),'" + keyWord + "','')";
                }
                Cursor crSales = db.rawQuery("Select sd.ItemID," + IGST + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,"
                        + "sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
                        + "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") "
                        + "ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                        + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
                        + "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
                        + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,"
                        + "im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
                        + "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"
                        + "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,"
                        + "ifnull(RateUnit,sd.Unit) as RateUnit "
                        + " from SalesDetails sd "
                        + "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                        + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId "
                        + "where MID=?", new String[]{String.valueOf(SMID)});
                String saleledger = "SalesLedgerDetails";
                if (permissions.taxSeprate == 1) {
                    saleledger = "SalesLedgerDetails2";
                }
                // Only non-zero Discount rows are read. Which ledger table is used depends on
                // whether tax is kept separate.
                Cursor crIL_Ledger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + saleledger + " where MID=? "
                        + "and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(SMID)});
                // The sub total includes ExciseAmt, which the per-line Amount column (InTotalAmt)
                // does not.
                Cursor crSubTotal = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(SMID)});
                if (salesMaster != null) {
                    if (salesMaster.getCount() > 0) {
                        builder.delete(0, builder.length());

                        // crCompany must already be open with a row. If it is null, the exception
                        // is caught and the method returns false.
                        crCompany.moveToPosition(0);
                        salesMaster.moveToPosition(0);
                        builder.delete(0, builder.length());

                        mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE, Printer.FALSE, 0);
                        if (dbUtils.getPrintTitle().length() > 0) {
                            builder.append(dbUtils.getPrintTitle() + "\n");
                        }
                        builder.append(dbUtils.getPrintHeader() + "\n");
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        builder.append(seperator);
                        boolean isAdded = false;
                        if (dbUtils.isPrintVoucherNo()) {
                            isAdded = true;
                            builder.append("NO." + salesMaster.getString(0) + "\n");
                        }

                        if (dbUtils.isPrintDateTime()) {
                            isAdded = true;
                            builder.append(String.format("%-21s", "DATE " + salesMaster.getString(1)));
                            builder.append(String.format("%21s", "TIME " + salesMaster.getString(2)).toString() + "\n");
                        }

                        if (isAdded) {
                            builder.append(seperator);
                        }

                        if (dbUtils.isPrintCustomer()) {
                            builder.append(String.format("%-10s", "Customer : "));
                            // A sale to the party "Cash" prints the entered customer name instead,
                            // when one was entered. The party is the mailing name unless that is
                            // empty.
                            builder.append(((salesMaster.getString(5).trim().equals("Cash") && salesMaster.getString(14).trim().length() > 0) ? salesMaster.getString(14).trim() : salesMaster.getString(5)) + "\n");
                            if (salesMaster.getString(6).trim().length() > 0) {
                                builder.append(String.format("%-10s", ""));
                                builder.append(salesMaster.getString(6) + "\n");
                            }
                            if (salesMaster.getString(7).trim().length() > 0) {
                                builder.append(String.format("%-10s", ""));
                                builder.append(salesMaster.getString(7) + "\n");
                            }
                            if (salesMaster.getString(8).trim().length() > 0) {
                                builder.append(String.format("%-10s", ""));
                                builder.append(salesMaster.getString(8) + "\n");
                            }
                            // A GSTIN value is labelled GSTIN under GST tax and TRN otherwise.
                            if (salesMaster.getString(11).trim().length() > 0) {
                                String gstin = "TRN ";
                                if (permissions.gstTax == 1) {
                                    gstin = "GSTIN ";
                                }
                                builder.append(String.format("%-10s", gstin));
                                builder.append(salesMaster.getString(11) + "\n");
                            }
                            builder.append(seperator);
                        }
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);mPrinter.addTextSize(1, 1);
                        // Every printed row is 42 characters wide: 4+38 here, 7+5+11+5+14 for the
                        // figures line, 12+8+22 for totals and 12+1+29 for the balance block. The
                        // %-Ns and %Ns widths pad but never truncate, so a longer value pushes the
                        // rest of its line out of alignment.
                        builder.append(String.format("%-4s", "Sln"));
                        builder.append(String.format("%-38s", "ItemName") + "\n");
                        if (dbUtils.isExtraFieldEnabled()) {
                            builder.append(String.format("%7s", dbUtils.getExtraQtyCaption()));
                            builder.append(String.format("%7s", dbUtils.getExtraCountCaption()) + "\n");
                        }
                        builder.append(String.format("%7s", "Qty"));
                        builder.append(String.format("%5s", "Unit"));
                        builder.append(String.format("%11s", "Rate"));
                        builder.append(String.format("%5s", "Disc"));
                        builder.append(String.format("%14s", "Amount") + "\n");
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);mPrinter.addTextSize(1, 1);

                        builder.append(seperator);
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        int indx = 0;
                        boolean isFree = false;
                        for (int i = 0; i < crSales.getCount(); i++) {
                            crSales.moveToPosition(i);
                            // A line can have paid and free quantity. It gets a serial number only
                            // when Qty > 0. A line with only free quantity appears only in the
                            // free list below.
                            if (crSales.getDouble(4) > 0) {
                                isFree = true;
                            }
                            if (crSales.getDouble(3) > 0) {
                                indx++;
                                builder.append(String.format("%-4s", "" + indx));
                                builder.append(String.format("%-38s", crSales.getString(1)) + "\n");
                                if (dbUtils.isExtraFieldEnabled()) {
                                    if (crSales.getString(26).trim().length() > 0) {
                                        // Extra quantity and count are printed only for lines
                                        // whose extra field is set. A zero prints as an unpadded
                                        // "-".
                                        builder.append((crSales.getDouble(27) > 0 ? String.format("%7s", crSales.getDouble(27)) : "-"));
                                        builder.append((crSales.getDouble(28) > 0 ? String.format("%7s", crSales.getDouble(28)) : "-") + "\n");
                                    }
                                }
                                // Quantity decimals come from MUNOD, or from ALTUNOD when the
                                // line's unit is the item's second unit. Both default to 3 when
                                // the item has none.
                                int QTYNOD = crSales.getInt(22);
                                if (crSales.getString(5).trim().equals(crSales.getString(21))) {
                                    QTYNOD = crSales.getInt(23);
                                }
                                builder.append(String.format("%7s", String.format("%." + QTYNOD + "f", crSales.getDouble(3))));
                                builder.append(String.format("%5s", crSales.getString(5)));
                                builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", crSales.getDouble(18))));
                                builder.append(String.format("%5s", MRApplication.decimal.format(crSales.getDouble(10))));
                                builder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crSales.getDouble(19))) + "\n");
                            }
                        }
                        // Free items are listed after the paid ones, with only their free quantity
                        // filled in.
                        if (isFree) {
                            builder.append("*Free Items" + "\n");
                            for (int i = 0; i < crSales.getCount(); i++) {
                                crSales.moveToPosition(i);
                                if (crSales.getDouble(4) > 0) {
                                    builder.append(String.format("%-4s", "**"));
                                    builder.append(String.format("%-38s", crSales.getString(1)) + "\n");
                                    int FREEQTYNOD = crSales.getInt(22);
                                    if (crSales.getString(5).trim().equals(crSales.getString(21))) {
                                        FREEQTYNOD = crSales.getInt(23);
                                    }
                                    builder.append(String.format("%7s", String.format("%." + FREEQTYNOD + "f", crSales.getDouble(4))));
                                    builder.append(String.format("%5s", ""));
                                    builder.append(String.format("%11s", ""));
                                    builder.append(String.format("%5s", ""));
                                    builder.append(String.format("%14s", "") + "\n");
                                }
                            }
                        }
                        builder.append(seperator);
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        crSales.close();

                        crSubTotal.moveToPosition(0);
                        builder.append(String.format("%-12s", "Sub Total"));
                        builder.append(String.format("%8s", ":"));
                        builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSubTotal.getDouble(0))) + "\n");
                        ROFF = crSubTotal.getDouble(0);
                        crSubTotal.close();

                        for (int i = 0; i < crIL_Ledger.getCount(); i++) {
                            crIL_Ledger.moveToPosition(i);
                            builder.append(String.format("%-12s", crIL_Ledger.getString(0).trim()));
                            builder.append(String.format("%8s", ":"));
                            builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crIL_Ledger.getDouble(2))) + "\n");
                            ROFF += crIL_Ledger.getDouble(2);
                        }
                        // Round off is the voucher amount minus the sub total plus the signed
                        // Discount amounts. For example, a sub total of 105.30 with a Discount of
                        // -5.00 gives 100.30; against a voucher amount of 100.00 this prints
                        // -0.30. The line is left out only when the difference is exactly zero.
                        ROFF = salesMaster.getDouble(3) - ROFF;
                        if (ROFF != 0) {
                            builder.append(String.format("%-12s", "Round off"));
                            builder.append(String.format("%8s", ":"));
                            builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", ROFF)) + "\n");
                        }
                        crIL_Ledger.close();
                        crSubTotal.close();

                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);mPrinter.addTextSize(1, 1);
                        builder.append(String.format("%-12s", "Total"));
                        builder.append(String.format("%30s", String.format("%." + currencyNOD + "f", salesMaster.getDouble(3))) + "\n");
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);mPrinter.addTextSize(1, 1);
                        // From here ROFF holds the voucher total, not the round off. The balance
                        // block prints it as the sales and payment amounts.
                        ROFF = salesMaster.getDouble(3);
                        Paymentmode = salesMaster.getString(13).trim();
                        Partyid = salesMaster.getInt(4);
                    }
                    salesMaster.close();
                }
            }

            double RPTamt = 0, SRTamt = 0;
            // Only the return amount is read. It is printed in the balance block, not as its own
            // itemised section.
            if (RTMID > 0) {
                Cursor crReturn = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                        + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                        + "VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(RTMID), dbUtils.getCompanyId()});
                if (crReturn != null) {
                    if (crReturn.getCount() > 0) {
                        builder.delete(0, builder.length());

                        crCompany.moveToPosition(0);
                        crReturn.moveToPosition(0);
                        SRTamt = crReturn.getDouble(3);
                    }
                    crReturn.close();
                }
            }
            // Only the receipt amount is read. It is printed in the balance block alongside the
            // sale.
            if (RECMID > 0) {
                Cursor crReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                        + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                        + "VoucherAmount from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(RECMID), dbUtils.getCompanyId()});
                if (crReceipt != null) {
                    if (crReceipt.getCount() > 0) {
                        builder.delete(0, builder.length());

                        crCompany.moveToPosition(0);
                        crReceipt.moveToPosition(0);
                        RPTamt = crReceipt.getDouble(3);
                    }
                    crReceipt.close();
                }
            }
            // Previous balance, the amounts of the linked vouchers and the resulting balance
            if (dbUtils.isPrintBalance()) {
                mPrinter.addFeedLine(2);
                builder.append(seperator_);
                builder.append(String.format("%-12s", "Prev.Balance"));
                builder.append(String.format("%1s", ":"));
                // Previous balance of the party before this sales voucher, for the document type
                // held in Type.
                double prevBalance = dbUtils.getPreviousBalance(Partyid, Type, SMID);
                if (prevBalance < 0) {
                    // A negative balance is printed as its absolute value with one suffix, a
                    // positive one with the other, and zero with no suffix.
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", prevBalance * -1) + " " + getResources().getString(2131886906)) + "\n");
                } else if (prevBalance > 0) {
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", prevBalance) + " " + getResources().getString(2131886905)) + "\n");
                } else {
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", prevBalance)) + "\n");
                }

                double balance = 0;
                if (SMID > 0) {
                    builder.append(String.format("%-12s", "Sales AMT"));
                    builder.append(String.format("%1s", ":"));
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", ROFF) + " " + getResources().getString(2131886906)) + "\n");
                    balance = dbUtils.getBalanceAfter(Partyid, "SALES", SMID);
                    // A separate payment line is printed only for a non-credit sale with no linked
                    // receipt. It shows the whole sale total as paid in that mode.
                    if (!Paymentmode.equals("Credit") && RECMID <= 0) {
                        builder.append(String.format("%-12s", Paymentmode + " AMT"));
                        builder.append(String.format("%1s", ":"));
                        builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", ROFF)) + "\n");
                    }
                }
                if (RECMID > 0) {
                    builder.append(String.format("%-12s", "Receipt AMT"));
                    builder.append(String.format("%1s", ":"));
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", RPTamt) + " " + getResources().getString(2131886905)) + "\n");
                    // When several vouchers are linked, the balance comes from the last one
                    // checked here (sale, then receipt, then return). With all three, the balance
                    // shown is the one after the return.
                    balance = dbUtils.getBalanceAfter(Partyid, "RECEIPT", RECMID);
                }
                if (RTMID > 0) {
                    builder.append(String.format("%-12s", "SReturn AMT"));
                    builder.append(String.format("%1s", ":"));
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", SRTamt) + " " + getResources().getString(2131886905)) + "\n");
                    balance = dbUtils.getBalanceAfter(Partyid, "SALESRETURN", RTMID);
                }

                builder.append(String.format("%-12s", "Balance"));
                builder.append(String.format("%1s", ":"));
                if (balance < 0) {
                    builder.append(String.format("%29s", getResources().getString(2131886906) + " " + String.format("%." + currencyNOD + "f", balance * -1)) + "\n");
                } else if (balance > 0) {
                    builder.append(String.format("%29s", getResources().getString(2131886905) + " " + String.format("%." + currencyNOD + "f", balance)) + "\n");
                } else {
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", balance)) + "\n");
                }
                builder.append(seperator_);
                mPrinter.addText(builder.toString());
                builder.delete(0, builder.length());
            }
            // True means the text was added to the printer's command buffer, even if no voucher
            // was found. False only follows an exception, whose text is shown in tvMessage.
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
        }
        return false;
    }

}
