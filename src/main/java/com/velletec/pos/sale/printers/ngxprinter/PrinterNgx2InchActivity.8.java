package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Builds a sales receipt for the NGX 2-inch Bluetooth printer and sends it in blocks. Most rows
 * are laid out to 42 columns, e.g. 4 + 38, 21 + 21, 7 + 5 + 11 + 5 + 14 and 12 + 8 + 22.
 */
public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {

    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private String seperator ="";
    private Typeface tf;
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;

    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;


    private int ID;
    private String Type;
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";

    /**
     * Prints the sale whose _id is ID for the current company. crCompany must already be open with
     * its first row readable, and currencyNOD set. Returns true even when no sale row is found, in
     * which case nothing is printed. Any exception is shown in tvMessage and returns false. Blocks
     * already sent to the printer before the failure stay sent.
     */
    private boolean creatSalesData() {

        StringBuilder saleData = new StringBuilder();

        try {

            Cursor crPrint = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," +
                            "sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party," +
                            "ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State," +
                            "SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId," +
                            "ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE," +
                            "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                            "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                            "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber " +
                            " from SalesMaster " +
                            " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId " +
                            "where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});

            // Every column of this cursor is later read by position (Qty at 3, fQty 4, Unit 5,
            // IGST 8, disc 10, total 17, IncRate 18, InTotalAmt 19, FirstUnit 20, SecondUnit 21,
            // MUNOD 22, ALTUNOD 23, XField 26, XQty 27, XCount 28, ConvQty 31, AConvQty 33,
            // RateUnit 35), so inserting or reordering a selected column shifts every one of those
            // reads.
            Cursor crPrintDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate," +
                            "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total," +
                            "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                            "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                            "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0)," +
                            "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
                            "ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});


            // taxSeprate == 1 reads ledger lines from the alternate table. Both names are fixed
            // literals.
            String ledgerTable = (permissions.taxSeprate == 1) ? "SalesLedgerDetails2" : "SalesLedgerDetails";

            // Zero-amount ledger lines are left out, and so are rows whose Amount is NULL.
            Cursor crPrintLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            Cursor crPrintTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            if (crPrint != null) {

                if (crPrint.getCount() > 0) {

                    saleData.delete(0, saleData.length());

                    crCompany.moveToPosition(0);
                    crPrint.moveToPosition(0);

                    String salesMode = "Credit";

                    // An empty SalesMode is treated as Credit. That value also decides the
                    // cash/credit label, the payment mode block and the Sales AMT line.
                    if (crPrint.getString(crPrint.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        salesMode = crPrint.getString(crPrint.getColumnIndexOrThrow("SalesMode"));
                    }

                    int recId = crPrint.getInt(crPrint.getColumnIndexOrThrow("RecId"));
                    double recAMT = crPrint.getDouble(crPrint.getColumnIndexOrThrow("RecAMT"));
                    // These fields keep the values from the last printed sale. The query's ifnull
                    // makes them empty strings or "No" rather than null.
                    INDEIDetails = crPrint.getString(crPrint.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crPrint.getString(crPrint.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crPrint.getString(crPrint.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    TextPaint paint = new TextPaint();
                    // Setting paint font face, color and size
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    // The company name prints at size 24 bold. The address block below switches to
                    // size 20 normal.
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);

                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_CENTER, paint);

                    saleData.delete(0, saleData.length());

                    if (crCompany.getString(4).trim().length() > 0) {
                        saleData.append(crCompany.getString(4) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        saleData.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        saleData.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        saleData.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    String cityState = "";

                    // Columns 16 and 18 share one line joined by a comma, e.g. "X" and "Y" give
                    // "X,Y". Either one alone prints without a comma.
                    if (crCompany.getString(16).trim().length() > 0) {
                        cityState = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {

                        if (cityState.trim().length() > 0) {
                            cityState = cityState + "," + crCompany.getString(18).trim();
                        } else {
                            cityState = crCompany.getString(18).trim();
                        }

                    }

                    if (cityState.trim().length() > 0) {
                        saleData.append(cityState + "\n");
                    }

                    cityState = "";

                    if (crCompany.getString(8).trim().length() > 0) {
                        cityState = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {

                        if (cityState.trim().length() > 0) {
                            cityState = cityState + "," + crCompany.getString(9).trim();
                        } else {
                            cityState = crCompany.getString(9).trim();
                        }

                    }

                    if (cityState.trim().length() > 0) {
                        saleData.append(cityState + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        saleData.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        saleData.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if ((permissions.EXCS == 1) && crCompany.getString(39).trim().length() > 0) {
                        saleData.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }

                    saleData.append("\n");

                    // In this branch gstTax 1000 or S4 prints a plain "INVOICE" heading. The same
                    // condition later swaps the Tax column for Unit.
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        saleData.append("INVOICE\n");
                    } else {

                        if (!dbUtils.x4()) {
                            if (dbUtils.W4(ID)) {
                                saleData.append("TAX INVOICE\n");
                            } else {
                                saleData.append("BILL OF SUPPLY\n");
                            }
                        } else {
                            saleData.append("INVOICE\n");
                        }

                    }

                    if (dbUtils.C2() && salesMode.equals("Credit")) {

                        // A credit sale is labelled a cash sale when a receipt is linked and the
                        // voucher amount is covered by it, e.g. a 500.00 sale with a 500.00
                        // receipt.
                        if (recId > 0 && crPrint.getDouble(3) <= recAMT) {
                            saleData.append("(cash sale)\n");
                        } else {
                            saleData.append("(credit sale)\n");
                        }

                    }

                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    saleData.delete(0, saleData.length());

                    // The right-aligned "(Copy)" marker requires a positive printMaxLimit as well
                    // as z1 and a positive E3 result.
                    if (dbUtils.z1() && printMaxLimit > 0 && dbUtils.E3(Type, ID) > 0) {
                        saleData.append(String.format("%42s", "(Copy)") + "\n");
                    }

                    saleData.append(seperator);

                    saleData.append("NO." + crPrint.getString(0) + "\n");
                    // Date is left-aligned and time right-aligned in 21 columns each, filling the
                    // 42-column line.
                    saleData.append(String.format("%-21s", "DATE " + crPrint.getString(1)));
                    saleData.append(String.format("%21s", "TIME " + crPrint.getString(2)) + "\n");
                    saleData.append(seperator);

                    saleData.append(String.format("%-10s", "Customer : "));
                    // When the party is the generic "Cash" account and a name was typed in, the
                    // typed name is printed instead.
                    saleData.append(((crPrint.getString(5).trim().equals("Cash") && crPrint.getString(14).trim().length() > 0) ? crPrint.getString(14).trim() : crPrint.getString(5)) + "\n");

                    if (crPrint.getString(6).trim().length() > 0) {
                        saleData.append(String.format("%-10s", ""));
                        saleData.append(crPrint.getString(6) + "\n");
                    }

                    if (crPrint.getString(7).trim().length() > 0) {
                        saleData.append(String.format("%-10s", ""));
                        saleData.append(crPrint.getString(7) + "\n");
                    }

                    if (crPrint.getString(8).trim().length() > 0) {
                        saleData.append(String.format("%-10s", ""));
                        saleData.append(crPrint.getString(8) + "\n");
                    }

                    if (crPrint.getString(11).trim().length() > 0) {
                        saleData.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                        saleData.append(crPrint.getString(11) + "\n");
                    }

                    saleData.append(seperator);

                    saleData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crPrint, ID, 10, seperator));

                    saleData.append(String.format("%-4s", "Sln"));
                    saleData.append(String.format("%-38s", "ItemName") + "\n");

                    if (dbUtils.J3()) {
                        saleData.append(String.format("%7s", dbUtils.H3()));
                        saleData.append(String.format("%7s", dbUtils.I3()) + "\n");
                    }

                    saleData.append(String.format("%7s", "Qty"));

                    String rateName = "Rate";

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        saleData.append(String.format("%5s", "Unit"));
                    } else {

                        saleData.append(String.format("%5s", "Tax"));
                        // The rate column shows inclusive rates only when I0 holds and g2 does
                        // not; with g2 a separate inclusive row is printed under each line.
                        if (dbUtils.I0() && !dbUtils.g2()) {
                            rateName = "Inc.Rate";
                        }

                    }

                    saleData.append(String.format("%11s", rateName));
                    saleData.append(String.format("%5s", "Disc"));
                    saleData.append(String.format("%14s", "Amount") + "\n");

                    if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                        saleData.append(String.format("%7s", ""));
                        saleData.append(String.format("%5s", ""));
                        saleData.append(String.format("%11s", "Inc.Rate"));
                        saleData.append(String.format("%5s", ""));
                        saleData.append(String.format("%14s", "Inc.Amount") + "\n");
                    }

                    saleData.append(seperator);

                    boolean freeItem = false;

                    for (int p = 0; p < crPrintDetails.getCount(); p++) {

                        crPrintDetails.moveToPosition(p);

                        // Any row with a free quantity switches on the free-items section, even a
                        // row whose billed Qty is 0 and so is skipped just below; such rows appear
                        // only under "*Free Items".
                        if (crPrintDetails.getDouble(4) > 0) {
                            freeItem = true;
                        }

                        if (crPrintDetails.getDouble(3) > 0) {
                            // The serial is the cursor position plus one, so a skipped
                            // zero-quantity row leaves a gap: if the second row has Qty 0 the
                            // printed serials run 1, 3.
                            saleData.append(String.format("%-4s", "" + (p + 1)));
                            saleData.append(String.format("%-38s", crPrintDetails.getString(1)) + "\n");


                            if (dbUtils.J3() && crPrintDetails.getString(26).trim().length() > 0) {

                                String xQty = "";

                                if (crPrintDetails.getDouble(27) > 0) {
                                    // The extra quantities are padded doubles, so 3 prints as "
                                    // 3.0". An empty string is kept when the value is not
                                    // positive.
                                    xQty = String.format("%7s", crPrintDetails.getDouble(27));
                                }

                                saleData.append(xQty);

                                xQty = "";

                                if (crPrintDetails.getDouble(28) > 0) {
                                    xQty = String.format("%7s", crPrintDetails.getDouble(28));
                                }

                                saleData.append(xQty + "\n");

                            }

                            int itemNOD = crPrintDetails.getInt(22);

                            // Quantity decimals come from MUNOD (3 when null), or from ALTUNOD
                            // when the line's unit is the item's second unit.
                            if (crPrintDetails.getString(5).trim().equals(crPrintDetails.getString(21))) {
                                itemNOD = crPrintDetails.getInt(23);
                            }

                            // The quantity is first fixed to itemNOD decimals and then
                            // right-padded to 7 columns, e.g. 2.5 with 3 decimals becomes "
                            // 2.500". Wider values are not cut and push the rest of the line
                            // right.
                            saleData.append(String.format("%7s", String.format("%." + itemNOD + "f", crPrintDetails.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                saleData.append(String.format("%5s", crPrintDetails.getString(5)));
                            } else {
                                saleData.append(String.format("%5s", MRApplication.decimal.format(crPrintDetails.getDouble(8))));
                            }

                            double cRate = crPrintDetails.getDouble(6);
                            double cAmt = crPrintDetails.getDouble(17);

                            if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.I0() && !dbUtils.g2()) {
                                cRate = crPrintDetails.getDouble(18);
                                // With an entered discount the stored inclusive line total is
                                // printed; otherwise the amount is recomputed as Qty times the
                                // inclusive rate, e.g. 2 × 118.00 = 236.00.
                                cAmt = (crPrintDetails.getDouble(14) > 0) ? crPrintDetails.getDouble(19) : (crPrintDetails.getDouble(3) * cRate);
                            }

                            saleData.append(String.format("%11s", String.format("%." + currencyNOD + "f", cRate)));
                            saleData.append(String.format("%5s", MRApplication.decimal.format(crPrintDetails.getDouble(10))));
                            saleData.append(String.format("%14s", String.format("%." + currencyNOD + "f", cAmt)) + "\n");

                            if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {

                                double balQty = 0;

                                // The quantity used to derive the inclusive rate depends on the
                                // rate's unit: ConvQty when RateUnit matches FirstUnit, AConvQty
                                // otherwise. The balQty > 0 check keeps incRate at 0 instead of
                                // dividing by zero.
                                if (crPrintDetails.getString(35).equals(crPrintDetails.getString(20))) {
                                    balQty = crPrintDetails.getDouble(31);
                                } else {
                                    balQty = crPrintDetails.getDouble(33);
                                }

                                double incRate = 0;

                                if (balQty > 0) {
                                    incRate = dbUtils.c5(crPrintDetails.getDouble(19) / balQty, currencyNOD);
                                }

                                saleData.append(String.format("%7s", ""));
                                saleData.append(String.format("%6s", ""));
                                saleData.append(String.format("%13s", String.format("%." + currencyNOD + "f", incRate)));
                                saleData.append(String.format("%5s", ""));
                                saleData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crPrintDetails.getDouble(19))) + "\n");

                            }

                        }
                    }

                    if (freeItem) {

                        saleData.append("*Free Items\n");

                        for (int p = 0; p < crPrintDetails.getCount(); p++) {

                            crPrintDetails.moveToPosition(p);

                            if (crPrintDetails.getDouble(4) > 0) {

                                saleData.append(String.format("%-4s", "**"));
                                saleData.append(String.format("%-38s", crPrintDetails.getString(1)) + "\n");

                                int fItemNOD = crPrintDetails.getInt(22);

                                if (crPrintDetails.getString(5).trim().equals(crPrintDetails.getString(21))) {
                                    fItemNOD = crPrintDetails.getInt(23);
                                }

                                saleData.append(String.format("%7s", String.format("%." + fItemNOD + "f", crPrintDetails.getDouble(4))));
                                saleData.append(String.format("%5s", ""));
                                saleData.append(String.format("%11s", ""));
                                saleData.append(String.format("%5s", ""));
                                saleData.append(String.format("%14s", "") + "\n");

                            }

                        }

                    }

                    saleData.append(seperator);

                    // The details cursor is closed only after both the item loop and the free-item
                    // loop have used it.
                    crPrintDetails.close();

                    crPrintTotal.moveToPosition(0);

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        saleData.append(String.format("%-12s", "Sub Total"));
                    } else {
                        saleData.append(String.format("%-12s", "Taxable Amt"));
                    }

                    saleData.append(String.format("%8s", ":"));
                    saleData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crPrintTotal.getDouble(0))) + "\n");

                    crPrintTotal.close();

                    for (int p = 0; p < crPrintLedger.getCount(); p++) {

                        crPrintLedger.moveToPosition(p);

                        saleData.append(String.format("%-12s", crPrintLedger.getString(0).trim()));
                        saleData.append(String.format("%8s", ":"));
                        saleData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crPrintLedger.getDouble(2))) + "\n");
                    }

                    crPrintLedger.close();

                    mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    saleData.delete(0, saleData.length());


                    saleData.append(String.format("%-12s", "Total"));
                    saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crPrint.getDouble(3))) + "\n");

                    if (dbUtils.t()) {
                        saleData.append(seperator);
                        saleData.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(crPrint.getDouble(3)) + "\n");
                        saleData.append(seperator);
                    }

                    // The paint is shared by all following blocks, so the bold set here also
                    // applies to the tax summary. Later blocks set NORMAL again themselves.
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));

                    mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    saleData.delete(0, saleData.length());

                    if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.T0()) {

                        // Tax is rounded per detail row and then summed, so a group total can
                        // differ from rounding the summed value: two rows of 10.05 at 5% give 0.50
                        // + 0.50 = 1.00, while 20.10 at 5% would round to 1.01. Only rows with
                        // IGST above zero are summarised, one output row per distinct
                        // CGST/SGST/IGST combination.
                        Cursor crTaxValue = db.rawQuery("Select SUM(total) tot,CGST,SGST," +
                                        "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                                        "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                                        "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST " +
                                        "from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
                                new String[]{String.valueOf(ID), dbUtils.T()});

                        if (crTaxValue != null) {

                            if (crTaxValue.getCount() > 0) {

                                // seperator is passed as a format string here, so it must not
                                // contain '%'.
                                saleData.append(String.format(seperator));
                                saleData.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                saleData.append(String.format("%-10s", "Tax.Par"));
                                saleData.append(String.format("%16s", "Value"));
                                saleData.append(String.format("%16s", "Amount") + "\n");

                                for (int Vi = 0; Vi < crTaxValue.getCount(); Vi++) {

                                    crTaxValue.moveToPosition(Vi);

                                    if (permissions.gstTax == 1) {

                                        // When o1 holds, each group prints as a CGST line and an
                                        // SGST line, both against the same taxable value.
                                        // Otherwise one IGST line is printed.
                                        if (dbUtils.o1(crPrint.getInt(4), crPrint.getString(5), salesMode)) {

                                            saleData.append(String.format("%-10s", "CGST@" + crTaxValue.getDouble(1) + "%"));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(0))));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(3))) + "\n");
                                            saleData.append(String.format("%-10s", "SGST@" + crTaxValue.getDouble(2) + "%"));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(0))));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(4))) + "\n");

                                        } else {

                                            saleData.append(String.format("%-10s", "IGST@" + crTaxValue.getDouble(6) + "%"));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(0))));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(5))) + "\n");

                                        }

                                    } else {

                                        // The VAT line reads the IGST rate and IGST total columns
                                        // of the summary.
                                        saleData.append(String.format("%-10s", "VAT@" + crTaxValue.getDouble(6) + "%"));
                                        saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(0))));
                                        saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(5))) + "\n");

                                    }

                                }

                                mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                                saleData.delete(0, saleData.length());

                            }

                            crTaxValue.close();

                        }

                    }

                    if (!salesMode.equals("Credit")) {

                        String rMode = crPrint.getString(crPrint.getColumnIndexOrThrow("RMode"));

                        if (rMode.length() > 0) {

                            saleData.append(String.format(seperator));
                            saleData.append(String.format("%-16s", "Payment Mode"));
                            // A receipt mode stored as "Account" is printed as "Card".
                            rMode = rMode.equals("Account") ? "Card" : rMode;
                            saleData.append(String.format("%-26s", rMode) + "\n");

                            paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                            mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                            saleData.delete(0, saleData.length());

                        }

                    }

                    if (dbUtils.Z0() && crPrint.getString(crPrint.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {

                        saleData.append(String.format(seperator));
                        saleData.append("LPO NO :" + crPrint.getString(crPrint.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        saleData.append("LPO DATE :" + crPrint.getString(crPrint.getColumnIndexOrThrow("LPODATE")).trim() + "\n");

                        paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                        mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                        saleData.delete(0, saleData.length());

                    }

                    if (dbUtils.R1()) {

                        saleData.append("\n");

                        saleData.append(String.format("%-10s", "Prev.Bal"));
                        saleData.append(String.format("%2s", ":"));

                        double prevBalance = dbUtils.m(crPrint.getInt(4), Type, ID);

                        double NewCB = dbUtils.a(crPrint.getInt(4), Type, ID);

                        // A negative balance is printed as its absolute value with the receipt
                        // label, a positive one with the payment label, and zero bare: -150 with 2
                        // decimals prints "150.00" plus the receipt text.
                        if (prevBalance < 0) {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance * -1) + " " + getResources().getString(R.string.receipt)) + "\n");
                        } else if (prevBalance > 0) {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance) + " " + getResources().getString(R.string.payment)) + "\n");
                        } else {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance)) + "\n");
                        }

                        if (salesMode.equals("Credit")) {

                            saleData.append(String.format("%-10s", "Sales AMT"));
                            saleData.append(String.format("%2s", ":"));

                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crPrint.getDouble(3)) + " " + getResources().getString(R.string.receipt)) + "\n");

                            if (recId > 0) {

                                saleData.append(String.format("%-10s", "Rec.AMT"));
                                saleData.append(String.format("%2s", ":"));

                                saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", recAMT) + " " + getResources().getString(R.string.payment)) + "\n");

                                // The linked receipt amount is added back onto the new balance
                                // returned by a().
                                NewCB += recAMT;
                            }

                        }

                        saleData.append(String.format("%-10s", "Balance"));
                        saleData.append(String.format("%2s", ":"));

                        if (NewCB < 0) {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", NewCB * -1) + " " + getResources().getString(R.string.receipt)) + "\n");
                        } else if (NewCB > 0) {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", NewCB) + " " + getResources().getString(R.string.payment)) + "\n");
                        } else {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", NewCB)) + "\n");
                        }

                        mBtp.printLine(saleData.toString());
                        saleData.delete(0, saleData.length());

                    }

                    if (dbUtils.K1() && crPrint.getString(16).trim().length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Narration : " + crPrint.getString(16).trim());
                    }

                    String salesNote = dbUtils.C3("SALES", crPrint.getString(15));

                    if (salesNote.length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.printLine(salesNote);
                    }

                    if (dbUtils.M2()) {
                        saleData.append("\n");
                        saleData.append(String.format("%-21s", "Sales Man:" + dbUtils.D2()));
                        saleData.append(String.format("%-21s", "Receiver:") + "\n");
                        saleData.append(String.format("%-21s", "Mob:" + dbUtils.E2()));
                        saleData.append(String.format("%-21s", "Mob:") + "\n");
                        saleData.append(String.format("%-21s", "SIGN:"));
                        saleData.append(String.format("%-21s", "SIGN:") + "\n");

                        mBtp.printLine(saleData.toString());
                        saleData.delete(0, saleData.length());
                    }

                    if (dbUtils.e2()) {

                        saleData.append("\n");

                        saleData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");

                        paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                        mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                        saleData.delete(0, saleData.length());
                    }

                }
                // crPrint is closed here only when the query returned a cursor. An empty result
                // still reaches this close.
                crPrint.close();

            }

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return false;
    }


}
