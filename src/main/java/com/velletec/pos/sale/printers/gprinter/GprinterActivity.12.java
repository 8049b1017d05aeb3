package com.velletec.pos.sale.printers.gprinter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;

public class GprinterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    private int ID;
    private String Type;
    private ApplicationPermissions permissions;
    private EscPrinterCommands.EscPrinter esc = null;
    private String seperator = "";

    private Cursor crCompany = null;

    /**
     * Decimal places used to build the "%.Nf" amount formats and the SQL round() precision.
     */
    private int currencyNOD = 2;

    private Bitmap logoimg = null;
    /**
     * Overwritten from the master row on each successful read. The defaults only matter before the
     * first one.
     */
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";


    // Builds the printed sales return receipt (company header, items, totals, balances)
    // and sends it to the ESC printer.
    private boolean creatSalesReturnData() {
        Cursor crMain, crDetails, crLedger, crTotal;
        String md = "TRN ";

        StringBuilder mybuffer = new StringBuilder();



        try {
            // Reads below are by column position: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4
            // PartyID, 5 party name, 6 to 8 address lines, 11 GSTIN, 13 Narration. Reordering this
            // select list shifts every getString(n) and getDouble(n) that follows.
            crMain =
                    db.rawQuery("Select VoucherNo," +
                            "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "VoucherAmount," +
                            "PartyID," +
                            "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address," +
                            "ifnull(Address2,'') as Address2," +
                            "ifnull(Address3,'') as Address3," +
                            "Email," +
                            "Mob," +
                            "GSTIN," +
                            "State," +
                            "Narration," +
                            "ifnull(INDEIDetails,'No') as INDEIDetails," +
                            "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                            "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                            "IFNULL(ReturnMode,'Credit') as ReturnMode," +
                            "IFNULL(EnteredCustomer,'') as EnteredCustomer"+
                            " from SalesReturnMaster  where _id =?" +
                            " and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // Positional too: 1 ItemName, 3 Qty+DQty, 4 FQty, 5 Unit, 6 Rate, 17 total are the
            // only indexes the item loop reads.
            crDetails =
                    db.rawQuery("Select ItemID," +
                            "ItemName," +
                            "HSN," +
                            "(Qty+DQty)," +
                            "RPQty as FQty," +
                            "Unit," +
                            "Rate," +
                            "Vat," +
                            "IGST," +
                            "CESS," +
                            "disc," +
                            "VatAmt," +
                            "discval," +
                            "enteredRate," +
                            "EnteredDisc," +
                            "(eneteredQty+EDQty)," +
                            "ERPQty," +
                            "total," +
                            "Excise," +
                            "RTDExciseAmt," +
                            "(total+VatAmt+CESSAmt+RTDExciseAmt)," +
                            "ifnull(ItemCode,'') as ItemCode," +
                            "ifnull(LItemName,'') as LItemName " +
                            "from SalesReturnDetails  where MID=?",
                            new String[]{String.valueOf(ID)});

            db.rawQuery("Select HSN," +
                            "SUM(total) tot," +
                            "CGST," +
                            "SGST," +
                            "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                            "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                            "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot," +
                            "IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",
                    new String[]{String.valueOf(ID)});

            // The table name is concatenated into the SQL, but only ever as one of these two
            // literals.
            String tblnm = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";

            crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate," +
                    "Amount from " + tblnm + " where MID=?" +
                    " and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            // An aggregate without GROUP BY always returns exactly one row, so moveToPosition(0)
            // further down is valid even when the return has no items.
            crTotal = db.rawQuery("Select SUM(total)," +
                    "SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal " +
                    " from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMain != null) {

                if (crMain.getCount() > 0) {
                    mybuffer.delete(0, mybuffer.length());
                    // crCompany starts as null and is not set in this method, so it must already
                    // hold the company row. Otherwise the NullPointerException goes to the outer
                    // catch and nothing after the logo step is printed.
                    crCompany.moveToPosition(0);
                    crMain.moveToPosition(0);

                    // The ifnull defaults in the master query keep these three values non-null, so
                    // trim() cannot fail. A missing INDEIDetails becomes "No", which keeps the QR
                    // block skipped.
                    RTINDEIDetails = crMain.getString(crMain.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMain.getString(crMain.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMain.getString(crMain.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    esc.e(EscPrinterCommands.EscPrinter.Alignment.CENTER);

                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                        // A logo failure is caught locally so the rest of the receipt still
                        // prints.
                        try {
                            esc.d(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    } else {
                        esc.b((byte) 1);
                    }

                    esc.f(EscPrinterCommands.EscPrinter.FontType.FONTB,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);

                    esc.h(crCompany.getString(3));
                    esc.c();

                    esc.f(EscPrinterCommands.EscPrinter.FontType.FONTA,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.h(crCompany.getString(4));
                        esc.c();
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.h(crCompany.getString(5));
                        esc.c();
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.h(crCompany.getString(6));
                        esc.c();
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.h("PIN " + crCompany.getString(7));
                        esc.c();
                    }

                    String add;
                    add = "";
                    // Joins the two fields with a comma only when both are present. "A" and "B"
                    // give "A,B", and one alone is printed without a comma.
                    if (crCompany.getString(16).trim().length() > 0) add = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (add.trim().length() > 0) {
                            add = add + "," + crCompany.getString(18).trim();
                        } else add = crCompany.getString(18).trim();
                    }
                    if (add.trim().length() > 0) {
                        esc.h(add);
                        esc.c();
                    }


                    add = "";

                    if (crCompany.getString(8).trim().length() > 0) add = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (add.trim().length() > 0) {
                            add = add + "," + crCompany.getString(9).trim();
                        }
                        else add = crCompany.getString(9).trim();
                    }

                    if (add.trim().length() > 0) {
                        esc.h(add);
                        esc.c();
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.h(crCompany.getString(10));
                        esc.c();
                    }


                    if (crCompany.getString(12).trim().length() > 0) {
                        // md supplies the "TRN " label when gstTax is not 1.
                        esc.h(((permissions.gstTax == 1) ? "GSTIN " : md) + crCompany.getString(12));
                        esc.c();
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            esc.h("EXCISE NO:" + crCompany.getString(39));
                            esc.c();

                        }
                    }

                    esc.h("SALES RETURN");
                    esc.c();

                    mybuffer.delete(0, mybuffer.length());

                    // Every row below is laid out to 48 columns: 24+24, 5+43, 9+9+6+10+14,
                    // 6+12+8+22 and 6+12+30 all add up to 48. Format widths are minimums, so
                    // longer text is not cut and pushes that row past 48.
                    esc.e(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                    mybuffer.append(seperator);

                    mybuffer.append("NO." + crMain.getString(0) + "\n");//voucher No
                    mybuffer.append(String.format("%-24s", "DATE "+ crMain.getString(1)));//date
                    // The time is right-aligned in the second 24 columns, opposite the
                    // left-aligned date.
                    mybuffer.append(String.format("%24s", "TIME " + crMain.getString(2)) + "\n");//Time

                    if(dbUtils.K2()) {
                        mybuffer.append("MODE :" +crMain.getString(crMain.getColumnIndexOrThrow("ReturnMode")) +"\n");//return mode
                    }

                    mybuffer.append(seperator);


                    mybuffer.append(String.format("%-10s", "Customer : "));
                    mybuffer.append(crMain.getString(5) + "\n");

                    if (crMain.getString(6).trim().length() > 0) {
                        mybuffer.append(String.format("%-10s", ""));
                        mybuffer.append(crMain.getString(6) + "\n");

                    }

                    if (crMain.getString(7).trim().length() > 0) {
                        mybuffer.append(String.format("%-10s", ""));
                        mybuffer.append(crMain.getString(7) + "\n");

                    }
                    if (crMain.getString(8).trim().length() > 0) {
                        mybuffer.append(String.format("%-10s", ""));
                        mybuffer.append(crMain.getString(8) + "\n");

                    }

                    if (crMain.getString(11).trim().length() > 0) {
                        mybuffer.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : md)));
                        mybuffer.append(crMain.getString(11) + "\n");

                    }

                    mybuffer.append(seperator);

                    mybuffer.append(String.format("%-5s", "Sln"));
                    mybuffer.append(String.format("%-43s", "ItemName") + "\n");


                    // When dbUtils.r2() is false, the first 9-column slot is left blank so RTQty
                    // stays in the second slot. The item rows at the matching branch must mirror
                    // this choice.
                    if (dbUtils.r2()) {
                        mybuffer.append(String.format("%9s", "RTQty"));
                        mybuffer.append(String.format("%9s", "RP.Qty"));
                    } else {
                        mybuffer.append(String.format("%9s", ""));
                        mybuffer.append(String.format("%9s", "RTQty"));
                    }

                    mybuffer.append(String.format("%6s", "Unit"));
                    mybuffer.append(String.format("%10s", "Rate"));
                    mybuffer.append(String.format("%14s", "Amount")+ "\n");


                    mybuffer.append(seperator);
                    int i;
                    i = 0;
                    // i is raised before the row is printed, so the serial number is 1-based while
                    // the cursor position is 0-based. The first row is read at position 0 and
                    // printed as "1".
                    while (i < crDetails.getCount()) {
                        crDetails.moveToPosition(i);

                        i = i + 1;

                        mybuffer.append(String.format("%-5s", "" + (i)));

                        mybuffer.append(String.format("%-43s", crDetails.getString(1)) + "\n");


                        if (dbUtils.r2()) {
                            mybuffer.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            mybuffer.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        } else {
                            mybuffer.append(String.format("%9s", ""));
                            mybuffer.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        }

                        mybuffer.append(String.format("%6s", crDetails.getString(5)));



                        // With currencyNOD = 2 the inner format is "%.2f", so 12.5 becomes "12.50"
                        // before being right-aligned in 10 columns.
                        mybuffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));



                        mybuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");

                    }

                    mybuffer.append(seperator);

                    crDetails.close();

                    crTotal.moveToPosition(0);

                    // "Sub Total" is used instead when gstTax is 1000 or dbUtils.S4() returns
                    // true.
                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        mybuffer.append(String.format("%-6s", ""));
                        mybuffer.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        mybuffer.append(String.format("%-6s", ""));
                        mybuffer.append(String.format("%-12s", "Sub Total"));
                    }


                    mybuffer.append(String.format("%8s", ":"));

                    mybuffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");


                    crTotal.close();

                    for (i = 0; i < crLedger.getCount(); i++) {
                        crLedger.moveToPosition(i);
                        mybuffer.append(String.format("%-6s", ""));
                        mybuffer.append(String.format("%-12s", crLedger.getString(0).trim()));

                        mybuffer.append(String.format("%8s", ":"));

                        mybuffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");

                    }

                    crLedger.close();

                    mybuffer.append(String.format("%-6s", ""));

                    mybuffer.append(String.format("%-12s", "Total"));


                    // The grand total is VoucherAmount from the master row. It is not recomputed
                    // from the item and ledger lines printed above.
                    mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMain.getDouble(3))) + "\n");


                    // Flushes everything from the separator through the total in one call. The
                    // buffer is then cleared so later blocks can reuse it.
                    esc.h(mybuffer.toString());
                    mybuffer.delete(0, mybuffer.length());


                    if (dbUtils.R1()) {
                        esc.c();
                        mybuffer.append(String.format("%-12s", "Prev.Balance"));
                        mybuffer.append(String.format("%6s", ":"));
                        double pb = 0;
                        double cb = 0;
                        // Both balances are looked up with column 4 (PartyID) of the master row
                        // together with Type and ID.
                        pb = dbUtils.m(crMain.getInt(4), Type, ID);
                        cb = dbUtils.a(crMain.getInt(4),Type, ID);
                        // Only the sign chooses between the two suffix strings, and the amount is
                        // shown as a magnitude, so -150 prints as "150.00" plus the first suffix.
                        // Zero gets no suffix.
                        if (pb < 0) {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", (-1) * pb) + " " +
                                    getResources().getString(2131886906)) + "\n");
                        } else if (pb > 0) {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", pb) + " " +
                                    getResources().getString(2131886905)) + "\n");
                        } else {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", pb)) + "\n");
                        }

                        mybuffer.append(String.format("%-12s", "Balance"));
                        mybuffer.append(String.format("%6s", ":"));

                        if (cb < 0) {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", (-1) * cb) + " " +
                                    getResources().getString(2131886906)) + "\n");
                        } else if (cb > 0) {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", cb) + " " +
                                    getResources().getString(2131886905)) + "\n");
                        } else {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", cb)) + "\n");
                        }

                        esc.h(mybuffer.toString());
                        mybuffer.delete(0, mybuffer.length());

                    }

                    if (dbUtils.K1() && crMain.getString(13).trim().length() > 0) {
                        esc.c();
                        esc.h("Narration : " + crMain.getString(13).trim());
                    }

                    // The QR and IRN are printed only when the flag is exactly "Yes"
                    // (case-sensitive, after trim) and the IRN is non-empty. The QR data itself is
                    // not checked for emptiness.
                    if (permissions.IEI==1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {

                        Bitmap bmp = null;

                        bmp = Utils.getQrCode(RTINDEIQREncryptedData);

                        esc.c();
                        esc.e(EscPrinterCommands.EscPrinter.Alignment.CENTER);

                        // A failed QR image, including a null bitmap from getQrCode making
                        // getWidth throw, is caught here, so the IRN text below still prints.
                        try {
                            esc.d(bmp, bmp.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mybuffer.append("IRN NUMBER\n");
                        mybuffer.append(RTINDEIIRNNumber);
                        esc.h(mybuffer.toString());
                        mybuffer.delete(0, mybuffer.length());

                    }

                    if (dbUtils.e2()) {
                        esc.c();
                        esc.h("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));

                    }
                }
                // Closed even when no master row was found. In that case nothing is printed and
                // true is still returned.
                crMain.close();
            }

        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }

        return true;

    }

}
