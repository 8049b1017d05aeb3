package com.velletec.pos.sale.printers.rugtek;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {

    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";

    private ApplicationPermissions permissions;

    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    private int ID;
    private String Type;
    private TextView tvMessage;

    /**
     * Builds the printable text of a sales return (company header, customer,
     * items, ledger lines and totals) into {@code forcheck}.
     */
    private boolean creatSalesReturnData() {
        StringBuilder font = new StringBuilder();
        String TRN = "TRN ";
        // Cleared first so a repeated call does not append a second receipt after the previous
        // one. If an exception occurs, forcheck stays empty, because the text is copied in only at
        // the end.
        forcheck.delete(0, forcheck.length());
        try {
            // Columns are read by position below (0 number, 1 date, 2 time, 3 VoucherAmount, 4
            // PartyID, 5 name, 6-8 address, 11 GSTIN, 13 Narration), so the select order must not
            // change. An empty MailingName falls back to Party.
            final Cursor crMaster = db.rawQuery("Select VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount," +
                    "PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                    "Email," +
                    "Mob," +
                    "GSTIN," +
                    "State," +
                    "Narration," +
                    "ifnull(INDEIDetails,'No') as INDEIDetails," +
                    "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                    "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "IFNULL(ReturnMode,'Credit') as ReturnMode," +
                    "IFNULL(EnteredCustomer,'') as EnteredCustomer " +
                    "from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // Read by position: 3 is Qty+DQty, 4 is RPQty, 6 is Rate, 17 is total before tax, and
            // 22 is LItemName.
            final Cursor dr = db.rawQuery("Select " +
                    "ItemID," +
                    "ItemName," +
                    "HSN," +
                    "(Qty+DQty)," +
                    "RPQty," +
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
                    "from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});

            db.rawQuery("Select HSN," +
                    "SUM(total) tot," +
                    "CGST," +
                    "SGST," +
                    "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                    "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                    "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot," +
                    "IGST " +
                    "from SalesReturnDetails where " +
                    "MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});

            // With taxSeprate set to 1, the ledger lines come from SalesReturnLedgerDetails2
            // instead.
            String ledTable = "SalesReturnLedgerDetails";
            if (permissions.taxSeprate == 1) {
                ledTable += "2";
            }
            // Amount>0 OR Amount<0 drops zero-amount ledger lines, and also rows whose Amount is
            // NULL, because a comparison with NULL is never true.
            final Cursor ledg = db.rawQuery("Select " +
                    "Ledger," +
                    "ifnull(Rate,0) as Rate," +
                    "Amount " +
                    "from " + ledTable + " " +
                    "where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            final Cursor crTotal = db.rawQuery("Select " +
                    "SUM(total)," +
                    "SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal " +
                    " from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});


            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    font.delete(0, font.length());
                    // crCompany must already be open with at least one row. Its columns are read
                    // by fixed index.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // ifnull in the query makes these non-null, so trim() cannot fail on them.
                    // They are kept in fields outside this method.
                    RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // 42 is the receipt width. Every row adds up to it: 21+21, 9+9+10+14, 20+1+21,
                    // 20+22 and 15+1+26.
                    font.append(StringUtils.center(crCompany.getString(3),42) + "\n");

                    if (crCompany.getString(4).trim().length() > 0) {
                        font.append(StringUtils.center(crCompany.getString(4),42) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        font.append(StringUtils.center(crCompany.getString(5),42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        font.append(StringUtils.center(crCompany.getString(6),42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        font.append(StringUtils.center("PIN " + crCompany.getString(7),42) + "\n");
                    }
                    String statePIN = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        statePIN = crCompany.getString(16).trim();
                    }

                    // Joins the two parts with a comma only when both exist. For example, "A" and
                    // "B" give "A,B", and only "B" gives "B".
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (statePIN.trim().length() > 0) {
                            statePIN += "," + crCompany.getString(18).trim();
                        } else {
                            statePIN += crCompany.getString(18).trim();
                        }
                    }
                    if (statePIN.trim().length() > 0) {
                        font.append(StringUtils.center(statePIN,42) + "\n");
                    }
                    statePIN = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        statePIN = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (statePIN.trim().length() > 0) {
                            statePIN += "," + crCompany.getString(9).trim();
                        } else {
                            statePIN += crCompany.getString(9).trim();
                        }
                    }
                    if (statePIN.trim().length() > 0) {
                        font.append(StringUtils.center(statePIN,42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        font.append(StringUtils.center(crCompany.getString(10).trim(),42) + "\n");
                    }


                    // gstTax equal to 1 labels the tax number "GSTIN "; any other value uses the
                    // TRN label.
                    if (crCompany.getString(12).trim().length() > 0) {
                        font.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : TRN) + crCompany.getString(12).trim(),42) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        font.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(),32) + "\n");

                    font.append("\n");
                    font.append(StringUtils.center("SALES RETURN",42) + "\n");


                    // seperator is appended without a line break of its own, so any value it holds
                    // must end its own line.
                    font.append(seperator);

                    font.append("NO." + crMaster.getString(0) + "\n");
                    font.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    font.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                    // The return mode line appears only when K2 is on. A NULL ReturnMode prints as
                    // Credit.
                    if (dbUtils.K2()) {
                        font.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }

                    font.append(seperator);

                    // "Customer : " is 11 characters, longer than the width of 10, so it prints
                    // unpadded. The address lines below indent by 10.
                    font.append(String.format("%-10s", "Customer : "));
                    font.append(crMaster.getString(5) + "\n");

                    if (crMaster.getString(6).trim().length() > 0) {
                        font.append(String.format("%-10s", ""));
                        font.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        font.append(String.format("%-10s", ""));
                        font.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        font.append(String.format("%-10s", ""));
                        font.append(crMaster.getString(8) + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        font.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : TRN)));
                        font.append(crMaster.getString(11) + "\n");
                    }

                    font.append(seperator);

                    font.append(String.format("%-42s","ItemName") + "\n");
                    // When r2 is off, a blank 9-character column takes the RP.Qty slot so that
                    // Rate and Amount stay aligned with the header.
                    if (dbUtils.r2()) {
                        font.append(String.format("%9s", "RTQty"));
                        font.append(String.format("%9s", "RP.Qty"));
                    } else {
                        font.append(String.format("%9s", ""));
                        font.append(String.format("%9s", "RTQty"));
                    }
                    font.append(String.format("%10s", "Rate"));
                    font.append(String.format("%14s", "Amount") + "\n");
                    font.append(seperator);

                    for (int i = 0; i < dr.getCount(); i++) {
                        dr.moveToPosition(i);

                        font.append(String.format("%-42s",dr.getString(1)) + "\n");
                        // The second-name line is added only when A1 is on and LItemName is
                        // non-empty. ifnull guarantees the string is never null.
                        if (dbUtils.A1()) {
                            if (dr.getString(22).trim().length() > 0) {
                                font.append(String.format("%-42s",dr.getString(22).trim()) + "\n");
                            }
                        }

                        if (dbUtils.r2()) {
                            font.append(String.format("%9s", MRApplication.decimal.format(dr.getDouble(3))));
                            font.append(String.format("%9s", MRApplication.decimal.format(dr.getDouble(4))));
                        } else {
                            font.append(String.format("%9s", ""));
                            font.append(String.format("%9s", MRApplication.decimal.format(dr.getDouble(3))));
                        }
                        // currencyNOD sets the decimal places. With 2 the pattern is "%.2f", so
                        // 12.5 prints as "12.50".
                        font.append(String.format("%10s", String.format("%." + currencyNOD + "f", dr.getDouble(6))));
                        font.append(String.format("%14s", String.format("%." + currencyNOD + "f", dr.getDouble(17))) + "\n");
                    }
                    font.append(seperator);
                    dr.close();
                    crTotal.moveToPosition(0);

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        font.append(String.format("%-20s", "S.Total"));
                    } else {
                        font.append(String.format("%-20s", "S.Total"));
                    }
                    font.append(String.format("%1s", ":"));
                    // The sub-total is the pre-tax SUM(total). The final Total line uses
                    // VoucherAmount from the master row instead.
                    font.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();

                    for (int i = 0; i < ledg.getCount(); i++) {
                        ledg.moveToPosition(i);
                        font.append(String.format("%-20s", ledg.getString(0).trim()));
                        font.append(String.format("%1s", ":"));
                        font.append(String.format("%21s", String.format("%." + currencyNOD + "f", ledg.getDouble(2))) + "\n");
                    }
                    ledg.close();
                    font.append(String.format("%-20s", "Total"));
                    font.append(String.format("%22s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");


                    if (dbUtils.R1()) {


                        font.append("\n");
                        font.append(String.format("%-15s", "Prev.Balance"));
                        font.append(String.format("%1s", ":"));
                        // Balances are printed without a sign. A negative value shows its
                        // magnitude followed by error_by, a positive value is followed by
                        // error_to, and zero has no suffix. For example, -150 prints "150.00" and
                        // then the error_by text.
                        double prevBal = dbUtils.m(crMaster.getInt(4),Type,ID);
                        double cBal=dbUtils.a(crMaster.getInt(4),Type,ID);
                        if (prevBal < 0) {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", prevBal * -1.00) + " " + getResources().getString(R.string.error_by)) + "\n");
                        } else if (prevBal > 0) {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", prevBal) + " " + getResources().getString(R.string.error_to)) + "\n");
                        } else {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", prevBal)) + "\n");
                        }

                        font.append(String.format("%-15s", "Balance"));
                        font.append(String.format("%1s", ":"));
                        if (cBal < 0) {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", (-1 * cBal)) + " " + getResources().getString(R.string.error_by)) + "\n");
                        } else if (cBal > 0) {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", cBal) + " " + getResources().getString(R.string.error_to)) + "\n");
                        } else {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", cBal)) + "\n");
                        }
                    }
                    if (dbUtils.K1()) {
                        if (crMaster.getString(13).trim().length() > 0) {
                            font.append("\n");
                            font.append("Narration : " + crMaster.getString(13).trim());
                        }
                    }
                    if (dbUtils.e2()) {
                        font.append("\n");
                        Calendar c = Calendar.getInstance();
                        font.append("Printed on " + MRApplication.dateFormat.format(c.getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            // The built text reaches forcheck only here. If crMaster has no row, nothing is
            // appended and the method still returns true with an empty receipt.
            forcheck.append(font);
            font.delete(0, font.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

}
