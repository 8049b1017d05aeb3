package com.velletec.pos.sale.printers.bpos;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;

import printing.ThermalPrinter;

public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {

    private ThermalPrinter printer;
    private int ID;
    private String Type;
    private TextView tvMessage;
    private String seperator = "";
    private Cursor crCompany = null;
    private ApplicationPermissions permissions;
    private int currencyNOD = 2;
    private Bitmap logoimg = null;
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    // Builds the sales return receipt from the database and sends it to the printer.
    private boolean creatSalesReturnData() {
        StringBuilder sb = new StringBuilder();
        try {
            // SQLite STRFTIME returns the date as dd-mm-yyyy and the time as HH:MM, so they are
            // printed without reformatting.
            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
                    + "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                    + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
                    + "Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,"
                    + "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer "
                    + "from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            Cursor crDetails = BaseActivity.db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty ,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,"
                    + "enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),"
                    + "ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});

            BaseActivity.db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,"
                    + "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,"
                    + "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,"
                    + "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,"
                    + "IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});
            String vsp = "SalesReturnLedgerDetails";
            // Ledger rows come from SalesReturnLedgerDetails2 when taxSeprate is 1, otherwise from
            // SalesReturnLedgerDetails; both are read with the same three columns.
            if (permissions.taxSeprate == 1) {
                vsp = "SalesReturnLedgerDetails2";
            }
            // The Amount filter drops rows whose amount is zero, and also rows whose amount is
            // NULL, because SQL comparisons with NULL are never true.
            Cursor crledgers = BaseActivity.db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "
                    + vsp + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            Cursor crTotalVat = BaseActivity.db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold at least one row. Its columns are read by fixed
                    // index, so their order must match that query.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // The ifnull defaults in the master query keep these three values non-null, so
                    // trim() cannot fail on them.
                    RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // The logo needs the setting, a loaded bitmap and a non-empty logo path. A
                    // logo error is only logged so the receipt continues.
                    if (dbUtils.isPrintLogoEnabled() && logoimg != null && !dbUtils.getLogoPath().isEmpty()) {
                        try {
                            printer.printImage(logoimg, 1, 384).flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.printText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.printText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.printText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);
                    }
                    // This joins columns 16 and 18 with a comma and skips empty ones. For example,
                    // "A" and "B" give "A,B", and "" and "B" give "B".
                    String addressphno = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addressphno = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addressphno.trim().length() > 0) {
                            addressphno = addressphno + "," + crCompany.getString(18).trim();
                        } else {
                            addressphno = crCompany.getString(18).trim();
                        }
                    }
                    if (addressphno.trim().length() > 0) {
                        printer.printText(addressphno, 1, 0, 0).feedLines(1);
                    }

                    addressphno = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addressphno = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addressphno.trim().length() > 0) {
                            addressphno = addressphno + "," + crCompany.getString(9).trim();
                        } else {
                            addressphno = crCompany.getString(9).trim();
                        }
                    }
                    if (addressphno.trim().length() > 0) {
                        printer.printText(addressphno, 1, 0, 0).feedLines(1);
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax id label is GSTIN when gstTax is 1, otherwise TRN.
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                    }
                    sb.append("\n");
                    printer.printText("SALES RETURN", 1, 0, 0).feedLines(1);
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    // Every row is 48 characters wide. Here it is 24 + 24, and the item rows are 5
                    // + 43 and 9 + 9 + 6 + 10 + 14.
                    sb.append(String.format("%-24s", ("DATE " + crMaster.getString(1))));
                    sb.append(String.format("%24s", ("TIME " + crMaster.getString(2))) + "\n");
                    if (dbUtils.isReturnModePrintEnabled()) {
                        sb.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }
                    sb.append(seperator);
                    // The label is 11 characters, wider than the 10-character field, so it is not
                    // padded. Address lines below are indented by 10 spaces.
                    sb.append(String.format("%-10s", ("Customer : ")));
                    // Master columns are positional: 5 is the party name, 6–8 are the address
                    // lines, 11 is GSTIN and 13 is Narration. An empty MailingName falls back to
                    // Party.
                    sb.append(crMaster.getString(5) + "\n");
                    if (crMaster.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(8) + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        sb.append(crMaster.getString(11) + "\n");
                    }
                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName") + "\n");
                    sb.append(String.format("%9s", "Qty"));
                    sb.append(String.format("%9s", "RP.Qty"));
                    sb.append(String.format("%6s", "Unit"));
                    sb.append(String.format("%10s", "Rate"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);
                    for (int item = 0; item < crDetails.getCount(); item++) {
                        crDetails.moveToPosition(item);
                        sb.append(String.format("%-5s", "" + (item + 1)));
                        // String.format pads but never truncates, so a name longer than 43
                        // characters makes the line wider than 48.
                        sb.append(String.format("%-43s", crDetails.getString(1)) + "\n");
                        // Detail columns are read by position in the SELECT list: 1 is ItemName, 3
                        // is Qty+DQty, 4 is RPQty, 5 is Unit, 6 is Rate and 17 is total.
                        sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        sb.append(String.format("%6s", crDetails.getString(5)));
                        // The precision comes from currencyNOD. With 2 the pattern is "%.2f", so
                        // 12.5 prints as "12.50".
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");
                    }
                    sb.append(seperator);
                    crDetails.close();

                    crTotalVat.moveToPosition(0);
                    // The first total line reads "Sub Total" when gstTax is 1000 or the setting
                    // asks for it, otherwise "Taxable Amt".
                    if (permissions.gstTax == 1000 || dbUtils.useSubTotalLabel()) {
                        sb.append(String.format("%-18s", "Sub Total"));
                    } else {
                        sb.append(String.format("%-18s", "Taxable Amt"));
                    }
                    sb.append(String.format("%8s", ":"));
                    // Column 0 is SUM(total), the amount before tax and cess.
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotalVat.getDouble(0))) + "\n");
                    crTotalVat.close();

                    for (int vt = 0; vt < crledgers.getCount(); vt++) {
                        crledgers.moveToPosition(vt);
                        sb.append(String.format("%-18s", crledgers.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crledgers.getDouble(2))) + "\n");
                    }

                    crledgers.close();

                    sb.append(String.format("%-18s", "Total"));
                    sb.append(String.format("%8s", ":"));
                    // The grand total is the stored VoucherAmount, not a sum of the lines printed
                    // above.
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

                    // The trim removes the newline added before "SALES RETURN" and the last line
                    // break; feedLines supplies the spacing instead.
                    printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                    sb.delete(0, sb.length());

                    if (dbUtils.isBalancePrintEnabled()) {
                        printer.feedLines(1);
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%6s", ":"));
                        // Both balances are looked up by PartyID (column 4) together with this
                        // voucher's Type and ID.
                        double prevbal = dbUtils.getPreviousBalance(crMaster.getInt(4), Type, ID);
                        double b = dbUtils.getBalance(crMaster.getInt(4), Type, ID);
                        // A negative balance prints as its absolute value with the Db suffix, a
                        // positive one with Cr, and zero with no suffix. For example, -150.5
                        // prints as "150.50" plus Db.
                        if (prevbal < 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal * -1) + " " + getResources().getString(R.string.Db) + "") + "\n");
                        } else if (prevbal > 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal) + " " + getResources().getString(R.string.Cr) + "") + "\n");
                        } else {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal)) + "\n");
                        }

                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%6s", ":"));
                        if (b < 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", b * -1) + " " + getResources().getString(R.string.Db) + "") + "\n");
                        } else if (b > 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", b) + " " + getResources().getString(R.string.Cr) + "") + "\n");
                        } else {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", b)) + "\n");
                        }
                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());
                    }

                    if (dbUtils.isNarrationPrintEnabled() && crMaster.getString(13).trim().length() > 0) {
                        printer.feedLines(1);
                        printer.printText("Narration : " + crMaster.getString(13).trim(), 0, 0, 0).feedLines(1);
                    }

                    // The QR code and IRN are printed only when IEI is 1, INDEIDetails is "Yes"
                    // and an IRN is stored.
                    if (permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {
                        Bitmap myCode = Utils.getQrCode(RTINDEIQREncryptedData);

                        printer.feedLines(2);

                        try {
                            // A QR failure is only logged, so the IRN text below is still printed.
                            printer.printImage(myCode, 1, 400);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sb.append("IRN NUMBER\n");
                        sb.append(RTINDEIIRNNumber);

                        // sb is empty at this point because it was cleared after each earlier
                        // print, so only the IRN lines go out.
                        printer.printText(sb.toString().trim(), 1, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());

                    }

                    if (dbUtils.isPrintedOnEnabled()) {
                        printer.feedLines(1).printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0).feedLines(1);
                    }
                }

                crMaster.close();

            }

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

        // This also returns true when no master row matched, even though nothing was printed.
        return true;

    }

}
