package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;

public class PrinterEpsonTMP20Activity extends BaseActivity
        implements View.OnClickListener, ReceiveListener {

    public static Printer mPrinter;
    private int ID;
    private String Type;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private Bitmap logoimg = null;
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    // Builds the sales return receipt for voucher ID into the printer buffer.
    private boolean creatSalesReturnData() {
        StringBuilder textData = new StringBuilder();

        try {
            mPrinter.addTextAlign(1);
            mPrinter.addFeedLine(1);

            // Rows are read by position later: 0 number, 1 date, 2 time, 3 amount, 4 PartyID, 5
            // party, 6 to 8 the address lines, 11 GSTIN and 13 Narration. The ifnull wrappers keep
            // the trim() calls below from meeting null.
            String Qry = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
                    "PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email," +
                    "Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails," +
                    "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?";

            Cursor crMaster = db.rawQuery(Qry, new String[]{String.valueOf(ID), dbUtils.T()});

            // Rows are read by position later: 1 is the name, 3 the quantity plus DQty, 4 FQty, 5
            // Unit, 6 Rate and 17 total. Reordering or inserting columns here shifts those reads.
            Qry = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty as FQty,Unit,Rate,Vat,IGST,CESS," +
                    "disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total," +
                    "Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode," +
                    "ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?";

            Cursor crDetails = db.rawQuery(Qry, new String[]{String.valueOf(ID)});

            // Each line's tax is rounded to currencyNOD places before summing, and the tiny addend
            // lifts values stored just under a half. For example, 1.005 is held as 1.00499999…, so
            // it would round to 1.00; with the addend it rounds to 1.01.
            Qry = "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                    "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot," +
                    "IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST";

            db.rawQuery(Qry, new String[]{String.valueOf(ID)});

            String ledgerTable = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
            // Comparing against both signs skips rows whose Amount is zero or NULL, so only
            // charges that change the total are printed.
            Qry = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)";

            Cursor crLedger = db.rawQuery(Qry, new String[]{String.valueOf(ID)});

            Qry = "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?";

            Cursor crTotal = db.rawQuery(Qry, new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {

                    textData.delete(0, textData.length());
                    // crCompany must already be set and hold at least one row. Its columns are
                    // read by position, from 3 for the name up to 39 for the excise number.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // These fields are kept on the instance after this call. The query's ifnull
                    // defaults mean trim() never sees null here.
                    RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    mPrinter.addTextAlign(1);

                    // The logo is optional. An image failure is logged and swallowed so the text
                    // of the receipt still prints.
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                        try {
                            mPrinter.addImage(logoimg, 0, 0,
                                    logoimg.getWidth(), logoimg.getHeight(),
                                    1, 0, 0, -2.0, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The company name is printed double size and bold, and the size is returned
                    // to normal right after so the address lines print small.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                        textData.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        textData.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        textData.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    // Joins company columns 16 and 18 with a comma, skipping blanks. "A" and "B"
                    // give "A,B", and a blank first value gives just "B".
                    String temp = "";
                    if (crCompany.getString(16).trim().length() > 0) temp = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (temp.trim().length() > 0) temp = temp + "," + crCompany.getString(18).trim();
                        else temp = crCompany.getString(18).trim();
                    }
                    if (temp.trim().length() > 0) textData.append(temp + "\n");
                    temp = "";
                    if (crCompany.getString(8).trim().length() > 0) temp = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (temp.trim().length() > 0) temp = temp + "," + crCompany.getString(9).trim();
                        else temp = crCompany.getString(9).trim();
                    }
                    if (temp.trim().length() > 0) textData.append(temp + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");
                    // The tax number label depends on the tax setting: GSTIN when gstTax is 1, TRN
                    // otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    textData.append("SALES RETURN\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(0);

                    // Every row is laid out for 42 characters: 21+21, 4+38, 7+7+5+10+13, 12+8+22
                    // and 12+30. String.format pads but never truncates, so a longer value pushes
                    // the rest of its line to the right.
                    textData.append(seperator);
                    textData.append("NO." + crMaster.getString(0) + "\n");
                    textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    temp = "TIME " + crMaster.getString(2);
                    textData.append(String.format("%21s", temp) + "\n");
                    
                    if (dbUtils.K2()) {
                        textData.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }

                    textData.append(seperator);

                    textData.append(String.format("%-10s", "Customer : "));
                    textData.append(crMaster.getString(5) + "\n");

                    if (crMaster.getString(6).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crMaster.getString(6) + "\n");
                    }

                    if (crMaster.getString(7).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crMaster.getString(7) + "\n");
                    }

                    if (crMaster.getString(8).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crMaster.getString(8) + "\n");
                    }

                    if (crMaster.getString(11).trim().length() > 0) {
                        textData.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        textData.append(crMaster.getString(11) + "\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-38s", "ItemName") + "\n");
                    // The header and every item row must take the same branch. Otherwise the Qty
                    // column lands under the wrong heading.
                    if (dbUtils.r2()) {
                        textData.append(String.format("%7s", "Qty"));
                        textData.append(String.format("%7s", "RP.Qty"));
                    } else {
                        textData.append(String.format("%7s", ""));
                        textData.append(String.format("%7s", "Qty"));
                    }
                    textData.append(String.format("%5s", "Unit"));
                    textData.append(String.format("%10s", "Rate"));
                    textData.append(String.format("%13s", "Amount") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // The index is bumped before formatting, so serial numbers start at 1.
                    int i = 0;
                    while (i < crDetails.getCount()) {
                        crDetails.moveToPosition(i);
                        i = i + 1;

                        textData.append(String.format("%-4s", i + ""));
                        textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");
                        if (dbUtils.r2()) {
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        } else {
                            textData.append(String.format("%7s", ""));
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        }
                        textData.append(String.format("%5s", crDetails.getString(5)));
                        // currencyNOD is spliced into the pattern, so with 2 the format is "%.2f"
                        // and 12.5 prints as "12.50".
                        textData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");

                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crDetails.close();

                    crTotal.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        textData.append(String.format("%-12s", "Sub Total"));
                    } else {
                        textData.append(String.format("%-12s", "Taxable Amt"));
                    }
                    // The colon is right-aligned in 8 characters after a 12-character label, which
                    // places it at column 20 on every summary row.
                    textData.append(String.format("%8s", ":"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();

                    for (int k = 0; k < crLedger.getCount(); k++) {
                        crLedger.moveToPosition(k);
                        textData.append(String.format("%-12s", crLedger.getString(0).trim()));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-12s", "Total"));
                    // The Total line shows the stored VoucherAmount. It is not the sum of the
                    // taxable amount and ledger lines above it.
                    temp = String.format("%." + currencyNOD + "f", crMaster.getDouble(3));
                    textData.append(String.format("%30s", temp) + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    if (dbUtils.R1()) {
                        mPrinter.addFeedLine(2);

                        textData.append(String.format("%-12s", "Prev.Balance"));

                        double dbBal = dbUtils.m(crMaster.getInt(4), Type, ID);
                        double balance = dbUtils.a(crMaster.getInt(4), Type, ID);
                        // The sign only picks the suffix resource, and the number is always
                        // printed as a magnitude. With currencyNOD 2, -150.5 prints as "150.50"
                        // followed by the first resource string, and zero prints with no suffix.
                        if (dbBal < 0) {
                            String tBal = String.format("%." + currencyNOD + "f", (dbBal * -1)) + " " + getResources().getString(2131886906);
                            textData.append(String.format("%30s", tBal) + "\n");
                        } else if (dbBal > 0) {
                            String tBal = String.format("%." + currencyNOD + "f", (dbBal)) + " " + getResources().getString(2131886905);
                            textData.append(String.format("%30s", tBal) + "\n");
                        } else {
                            String tBal = String.format("%." + currencyNOD + "f", (dbBal));
                            textData.append(String.format("%30s", tBal) + "\n");
                        }

                        textData.append(String.format("%-12s", "Balance"));
                        if (balance < 0) {
                            String tBalance = String.format("%." + currencyNOD + "f", (balance * -1)) + " " + getResources().getString(2131886906);
                            textData.append(String.format("%30s", tBalance) + "\n");
                        } else if (balance > 0) {
                            String tBalance = String.format("%." + currencyNOD + "f", (balance)) + " " + getResources().getString(2131886905);
                            textData.append(String.format("%30s", tBalance) + "\n");
                        } else {
                            String tBalance = String.format("%." + currencyNOD + "f", (balance));
                            textData.append(String.format("%30s", tBalance) + "\n");
                        }
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    if (dbUtils.K1() && crMaster.getString(13).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crMaster.getString(13).trim());
                    }

                    if (permissions.IEI == 1) {
                        // The QR and IRN print only when the permission is on, INDEIDetails is
                        // exactly "Yes" (case-sensitive) and an IRN is present.
                        if (RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {

                            Bitmap qrCode = Utils.getQrCode(RTINDEIQREncryptedData);
                            mPrinter.addFeedLine(1);
                            // A failed QR image is only logged, so the IRN text below still
                            // prints.
                            try {
                                mPrinter.addTextAlign(1);
                                mPrinter.addImage(qrCode, 0, 0, qrCode.getWidth(),
                                        qrCode.getHeight(), 1, 0, 0, -2.0, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            textData.append("IRN NUMBER\n");
                            // There is no trailing newline, so the next text added starts on the
                            // same line.
                            textData.append(RTINDEIIRNNumber);

                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());
                        }
                    }

                    if (dbUtils.e2()) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                // Closed whether or not a row was found.
                crMaster.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

}
