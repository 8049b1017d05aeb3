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

public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener, View.OnClickListener {

    /**
     * Static, so every instance shares one printer. It must be set before a receipt is built.
     */
    public static Printer mPrinter;
    private ApplicationPermissions permissions;
    /**
     * Printed as the divider between sections. With the empty default, no divider line appears.
     */
    private String seperator = "";
    private int ID;
    private Cursor crCompany = null;


    private TextView tvMessage;

    /**
     * The same decimal count rounds IncRate in SQL and formats every amount printed.
     */
    private int currencyNOD=2;

    /**
     * Queues an estimate receipt for the sale whose SalesMaster _id is ID onto mPrinter; nothing
     * is sent to the printer here. Any exception, including a null mPrinter or cursor, shows its
     * text in tvMessage and returns false.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder textData = new StringBuilder();
        Cursor crSalesM = null, crSalesD = null, crSalesL = null, crSalesTotal = null;
        boolean showSyncCcurrencyname = dbUtils.isSyncCurrencyNameStripped();
        String SyncCurrencyname = dbUtils.getSyncCurrencyName().trim().toUpperCase(Locale.ROOT);

        try {
            // centre alignment
            mPrinter.addTextAlign(1);
            // Indexes read below: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 5 Party, 6-8
            // address lines, 11 GSTIN, 14 EnteredName.
            crSalesM = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                            "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                            "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName " +
                            "from SalesMaster" +
                            "  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            String salesIDArray = "sd.ItemName";
            // Upper-cases the item name and removes the sync currency name from it, so the printed
            // name is capitalised too.
            if (showSyncCcurrencyname)
                salesIDArray = "trim(replace(upper(sd.ItemName),'" + SyncCurrencyname + "',''))";
            // Later code reads this cursor by position (1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc, 18
            // IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26-28
            // XField/XQty/XCount), so adding or reordering columns shifts every index. With a
            // non-inclusive rate, IncRate grosses the entered rate up by IGST+CESS percent: rate
            // 100, IGST 5, CESS 1 and currencyNOD 2 give 106.00. The tiny added constant lifts a
            // value stored just below a half step so round() takes it up.
            crSalesD = db.rawQuery("Select sd.ItemID,"
                            + salesIDArray + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,"
                            + "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate"
                            + ",sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                            + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
                            + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode"
                            + ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)"
                            + ",ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty"
                            + ",ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit"
                            + "  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                            + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});

            String ledgerDB = "SalesLedgerDetails";
            // Only nonzero Discount rows are taken, from the second ledger table when taxSeprate
            // is 1.
            if (permissions.taxSeprate == 1)
                ledgerDB = "SalesLedgerDetails2";
            crSalesL = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerDB + " "
                            + "where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ",
                    new String[]{String.valueOf(ID)});
            // This sums every detail row, including rows with Qty 0 that the item loop does not
            // print.
            crSalesTotal = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crSalesM != null) {
                if (crSalesM.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    crSalesM.moveToPosition(0);
                    crSalesM.getString(13).trim();
//					Receipt header
                    if (dbUtils.getPrintHeader().length() > 0)
                        textData.append(dbUtils.getPrintHeader() + "\n");
                    textData.append(dbUtils.getPrintSubHeader() + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // left alignment
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    boolean voucherShown = false;
//					Voucher No
                    if (dbUtils.isPrintVoucherNo()) {
                        textData.append("NO." + crSalesM.getString(0) + "\n");
                        voucherShown = true;
                    }
//					Date Time
                    if (dbUtils.isPrintDateTime()) {
                        // Date and time pad to 24 columns each, giving the same 48-column width as
                        // the item rows (5+43 and 7+6+13+5+17).
                        textData.append(String.format("%-24s", "DATE " + crSalesM.getString(1)));
                        textData.append(String.format("%24s", "TIME " + crSalesM.getString(2)) + "\n");
                        voucherShown = true;
                    }
                    if (voucherShown)
                        textData.append(seperator);
//					Customer Details
                    if (dbUtils.isPrintCustomerDetails()) {
                        textData.append(String.format("%-10s", "Customer : "));
                        String partyName = crSalesM.getString(5);
                        // A cash sale prints the name typed at entry, if one was given, in place
                        // of the party name.
                        if (crSalesM.getString(5).trim().equals("Cash") && crSalesM.getString(14).trim().length() > 0)
                            partyName = crSalesM.getString(14).trim();
                        textData.append(partyName + "\n");
                        String caddrs;
                        if (crSalesM.getString(6).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            caddrs = crSalesM.getString(6);
                            textData.append(caddrs + "\n");
                        }
                        if (crSalesM.getString(7).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            caddrs = crSalesM.getString(7);
                            textData.append(caddrs + "\n");
                        }
                        if (crSalesM.getString(8).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            caddrs = crSalesM.getString(8);
                            textData.append(caddrs + "\n");
                        }
//                    GST NO
                        if (crSalesM.getString(11).trim().length() > 0) {
                            String gstLabel = "TRN ";
                            // The tax number is labelled TRN unless gstTax is 1.
                            if (permissions.gstTax == 1)
                                gstLabel = "GSTIN ";
                            textData.append(String.format("%-10s", gstLabel));
                            textData.append(crSalesM.getString(11) + "\n");
                        }
                        textData.append(seperator);
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    // emphasized text
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-5s", "Sln"));
                    textData.append(String.format("%-43s", "ItemName") + "\n");
                    if (dbUtils.isXFieldEnabled()) {
                        textData.append(String.format("%7s", dbUtils.getXQtyCaption()));
                        textData.append(String.format("%7s", dbUtils.getXCountCaption()) + "\n");
                    }
                    textData.append(String.format("%7s", "Qty"));
                    textData.append(String.format("%6s", "Unit"));
                    textData.append(String.format("%13s", "Rate"));
                    textData.append(String.format("%5s", "Disc"));
                    textData.append(String.format("%17s", "Amount") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    int sln = 0;
                    boolean freeItemsExistVariable = false;
                    // Rows with no paid quantity get no serial number, so sln counts only the
                    // lines printed. Free quantity is only noted here and listed in its own
                    // section.
                    for (int i = 0; i < crSalesD.getCount(); i++) {
                        crSalesD.moveToPosition(i);
                        if (crSalesD.getDouble(4) > 0)
                            freeItemsExistVariable = true;
                        if (crSalesD.getDouble(3) > 0) {
                            sln++;
                            textData.append(String.format("%-5s", sln + ""));
                            textData.append(String.format("%-43s", crSalesD.getString(1)) + "\n");
                            if (dbUtils.isXFieldEnabled() && crSalesD.getString(26).trim().length() > 0) {
                                textData.append(crSalesD.getDouble(27) > 0 ? String.format("%7s", crSalesD.getDouble(27)) : "");
                                textData.append(crSalesD.getDouble(28) > 0 ? String.format("%7s", crSalesD.getDouble(28)) + "\n" : "\n");
                            }
                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line
                            // unit matches the item's second unit. With 3 decimals, a quantity of
                            // 2 prints as 2.000.
                            int itemDP = crSalesD.getInt(22);
                            if (crSalesD.getString(5).trim().equals(crSalesD.getString(21)))
                                itemDP = crSalesD.getInt(23);
                            String qtyFromatString = "%." + itemDP + "f";
                            textData.append(String.format("%7s", String.format(qtyFromatString, crSalesD.getDouble(3))));
                            textData.append(String.format("%6s", crSalesD.getString(5)));

                            String tempRate = String.format("%." + currencyNOD + "f", crSalesD.getDouble(18));
                            textData.append(String.format("%13s", tempRate));

                            textData.append(String.format("%5s", MRApplication.decimal.format(crSalesD.getDouble(10))));
                            textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSalesD.getDouble(19))) + "\n");
                        }
                    }
                    // Free lines show only the free quantity, and blank padding keeps them 48
                    // columns wide.
                    if (freeItemsExistVariable) {
                        textData.append("*Free Items" + "\n");
                        for (int i = 0; i < crSalesD.getCount(); i++) {
                            crSalesD.moveToPosition(i);
                            if (crSalesD.getDouble(4) > 0) {
                                textData.append(String.format("%-5s", "**"));
                                textData.append(String.format("%-43s", crSalesD.getString(1)) + "\n");
                                int itemDP = crSalesD.getInt(22);
                                if (crSalesD.getString(5).trim().equals(crSalesD.getString(21)))
                                    itemDP = crSalesD.getInt(23);
                                textData.append(String.format("%7s", String.format("%." + itemDP + "f", crSalesD.getDouble(4))));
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
                    crSalesD.close();

                    // total starts as the detail sum and then takes in each discount amount, so
                    // the round-off is the voucher amount minus what the lines and ledgers
                    // explain.
                    double total = 0.0;


                    crSalesTotal.moveToPosition(0);
                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-12s", "Sub Total"));
                    textData.append(String.format("%8s", ":"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesTotal.getDouble(0))) + "\n");
                    total = crSalesTotal.getDouble(0);
                    crSalesTotal.close();

                    for (int i = 0; i < crSalesL.getCount(); i++) {
                        crSalesL.moveToPosition(i);
                        textData.append(String.format("%-6s", ""));
                        String ledgerName = crSalesL.getString(0).trim();
                        textData.append(String.format("%-12s", ledgerName));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesL.getDouble(2))) + "\n");
                        total = crSalesL.getDouble(2) + total;
                    }
                    double finalTotal = crSalesM.getDouble(3);
                    // Example: VoucherAmount 105.00, sub total 104.75 and no discount rows print a
                    // Round off of 0.25. The line is left out when the difference is exactly zero.
                    double roundOff = finalTotal - total;
                    if (roundOff != 0) {
                        textData.append(String.format("%-6s", ""));
                        textData.append(String.format("%-12s", "Round off"));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", roundOff)) + "\n");
                    }
                    crSalesL.close();

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-12s", "Total"));
                    // 6 + 12 + 30 columns keep the total line at the 48-column receipt width.
                    textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSalesM.getDouble(3))) + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                }
                crSalesM.close();
            }

        } catch (Exception e) {
            // Failure leaves the commands already queued on mPrinter in place.
            tvMessage.setText(e.toString());

            return false;
        }

        return true;
    }
}
