package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Builds the printer command buffer for a sales receipt and receives the printer's completion
 * callback through ReceiveListener. mPrinter is static, so it is shared by every instance.
 */
public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener {

    /**
     * Appended with no newline of its own, so the value must carry its line break. It is also
     * passed to String.format as a format string, so it must not contain '%'.
     */
    private String seperator = "";                      // Separator used throughout lines
    private Cursor crCompany = null;                   // Company details cursor
    /**
     * Used both in the "%.Nf" formats and as the decimal count in the SQL round calls.
     */
    private int currencyNOD = 2;                        // Number of decimals for currency
    private int printMaxLimit = 0;                      // Maximum print limit
    private Bitmap logoimg = null;                      // Company logo image
    private String SAQRString = "";                 // QR data string (sales)
    private String INDEIDetails = "No";                 // E-Invoice details flag
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String Type;
    private int ID;
    public static Printer mPrinter;
    private TextView tvMessage;
    private ApplicationPermissions permissions;
    
    /**
     * Queues the whole sales receipt for voucher ID into mPrinter's command buffer. Returns true
     * once queued, including when no master row is found, in which case only the centre alignment
     * and one feed are queued. Any exception puts its text in tvMessage and returns false.
     * crCompany, mPrinter, permissions and Type must be set beforehand.
     */
    private boolean creatSalesData() {
        StringBuilder textData = new StringBuilder();
        try {
            String Salesmode = "";              // Sales mode
            int ReceiptID = 0;                  // Receipt ID
            double ReceivedAmount = 0.00;       // Received amount

            // Enable centered alignment
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // Add a single feed line
            mPrinter.addFeedLine(1);

            // Read by position below as 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4 PartyID, 5
            // Party, 6 to 8 address lines, 11 GSTIN, 14 EnteredName, 15 VchType, 16 Narration.
            // Keep this order when editing. The LEFT JOIN leaves RecId and RecAMT at 0 when there
            // is no receipt.
            Cursor crMaster = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount," +
                    "sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2," +
                    "ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster " +
                    " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});

            // Columns are read by position below, so the select-list order is a contract: 3 Qty, 4
            // fQty, 5 Unit, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
            // SecondUnit, 22 MUNOD, 23 ALTUNOD, 35 RateUnit. Inserting a column shifts every later
            // index. IncRate with an entered rate of 100, IGST 18, CESS 0 and currencyNOD 2 is
            // 118.00 unless InclusiveRate is 'Yes'.
            Cursor crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval," +
                    "sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+ currencyNOD +") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+ currencyNOD +") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt)" +
                    " InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD," +
                    "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty," +
                    "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd " +
                    "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});

            String TaxLedger = "SalesLedgerDetails";
            if (permissions.taxSeprate == 1) {
                TaxLedger = "SalesLedgerDetails2";
            }

            // The table name comes from one of two fixed strings. Rows with a zero or NULL Amount
            // are left out, so only ledgers that change the total are listed.
            Cursor crAddLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+TaxLedger+" where MID=? and (Amount>0 OR Amount<0) ", new String[]{String.valueOf(ID)});

            Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // crCompany must hold at least one row.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // An empty SalesMode is treated as "Credit", which then controls the
                    // cash/credit note, the payment-mode line and the balance block.
                    if (crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        Salesmode = crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        Salesmode = "Credit";
                    }
                    ReceiptID = crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
                    ReceivedAmount = crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));
                    // Safe to trim because the query replaces NULL with an empty string.
                    SAQRString = crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    if (dbUtils.D1()) {
                        // The logo is added only when a bitmap was loaded.
                        if (logoimg != null && dbUtils.O().length() > 0) {
                            try {
                                // A failed logo image is only logged, so the rest of the receipt
                                // still prints.
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Double width and height for the company name. Size goes back to 1×1 before
                    // the address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    // Column 3 of crCompany is printed as the heading. Its columns are read by
                    // position, so that cursor's column order must not change.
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
                    String City = "";
                    String State = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        City = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (City.trim().length() > 0) {
                            City = City + "," + crCompany.getString(18).trim();
                        } else {
                            City = crCompany.getString(18).trim();
                        }
                    }
                    if (City.trim().length() > 0) {
                        textData.append(City + "\n");
                    }
                    if (crCompany.getString(8).trim().length() > 0) {
                        State = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (State.trim().length() > 0) {
                            State = State + "," + crCompany.getString(9).trim();
                        } else {
                            State = crCompany.getString(9).trim();
                        }
                    }
                    if (State.trim().length() > 0) {
                        textData.append(State + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }


                    if (crCompany.getString(12).trim().length() > 0) {
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    // Text is buffered and flushed before each style or size change. The printer
                    // applies style to text added after the call, so buffered text left unflushed
                    // would take the later style.
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        textData.append("INVOICE\n");
                    } else {
                        if (!dbUtils.x4()) {
                            if (dbUtils.W4(ID)) {
                                textData.append("TAX INVOICE\n");
                            } else {
                                textData.append("BILL OF SUPPLY\n");
                            }
                        } else {
                            textData.append("INVOICE\n");
                        }
                    }

                    if (dbUtils.C2()) {
                        if (Salesmode.equals("Credit")) {
                            // Counted as a cash sale only when a linked receipt exists and its
                            // amount covers the voucher amount in column 3.
                            if (ReceiptID > 0 && crMaster.getDouble(3) <= ReceivedAmount) {
                                textData.append("(cash sale)\n");
                            } else {
                                textData.append("(credit sale)\n");
                            }
                        }
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    if (dbUtils.z1() && printMaxLimit > 0) {
                        if (dbUtils.E3(Type, ID) > 0) {
                            // Right-aligned to the full 42-column width.
                            textData.append(String.format("%42s", "(Copy)") + "\n");
                        }
                    }
                    textData.append(seperator);
                    textData.append("NO." + crMaster.getString(0) + "\n");
                    textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Customer : "));

                    // A party named exactly "Cash" is replaced by the entered customer name when
                    // one was typed.
                    textData.append((((crMaster.getString(5).trim()).equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5)) + "\n");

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
                        textData.append(String.format("%-10s", (permissions.gstTax == 1) ? "GSTIN " : "TRN "));
                        textData.append(crMaster.getString(11) + "\n");
                    }

                    textData.append(seperator);


                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    textData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    // The receipt is laid out for 42 columns. 4 + 38 here, 7 + 5 + 11 + 5 + 14 for
                    // the item row, 12 + 30 and 12 + 8 + 22 for the totals, 10 + 16 + 16 for tax
                    // and 21 + 21 for paired fields all add up to 42.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-38s", "ItemName") + "\n");
                    if (dbUtils.J3()) {
                        textData.append(String.format("%7s", dbUtils.H3()));
                        textData.append(String.format("%7s", dbUtils.I3()) + "\n");
                    }

                    textData.append(String.format("%7s", "Qty"));
                    // The header must follow the same conditions as the row cells. Under gstTax
                    // 1000 the cell shows the unit, otherwise the IGST percentage.
                    textData.append(String.format("%5s", (permissions.gstTax == 1000 || dbUtils.S4()) ? "Unit" : "Tax"));
                    textData.append(String.format("%11s", (dbUtils.I0() && permissions.gstTax != 1000 && !dbUtils.S4() && !dbUtils.g2()) ? "Inc.Rate" : "Rate"));
                    textData.append(String.format("%5s", "Disc"));
                    textData.append(String.format("%14s", "Amount") + "\n");

                    if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                        textData.append(String.format("%7s", ""));
                        textData.append(String.format("%5s", ""));
                        textData.append(String.format("%11s", "Inc.Rate"));
                        textData.append(String.format("%5s", ""));
                        textData.append(String.format("%14s", "Inc.Amount") + "\n");
                    }


                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    boolean SHOWFREE = false;
                    int SLN = 0;
                    for (int jj = 0; jj < crDetails.getCount(); jj++) {
                        crDetails.moveToPosition(jj);

                        // Set on the first pass so the second pass over the same cursor runs only
                        // when some line has a free quantity.
                        if (crDetails.getDouble(4) > 0) {
                            SHOWFREE = true;
                        }

                        // Only rows with a positive sold quantity get a serial number. A row with
                        // only a free quantity shows up only in the free-items section, and a row
                        // with both at zero is printed nowhere.
                        if (crDetails.getDouble(3) > 0) {
                            SLN = SLN + 1;

                            textData.append(String.format("%-4s", ""+SLN));
                            textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                            if (dbUtils.J3() && crDetails.getString(26).trim().length() > 0) {
                                textData.append((crDetails.getDouble(27) > 0 ? String.format("%7s",crDetails.getDouble(27)): ""));
                                textData.append((crDetails.getDouble(28) > 0 ? String.format("%7s",crDetails.getDouble(28)): "")+ "\n");
                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line's
                            // unit is the second unit. With NOD 3, a quantity of 2.5 prints as "
                            // 2.500" in the 7-wide column.
                            int NOD = crDetails.getInt(22);
                            if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                NOD = crDetails.getInt(23);
                            }

                            textData.append(String.format("%7s", String.format("%." + NOD + "f", crDetails.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                textData.append(String.format("%5s", crDetails.getString(5)));
                            } else {
                                textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8))));
                            }
                            double RT = crDetails.getDouble(6);
                            double AMT = crDetails.getDouble(17);
                            // By default Rate and total are the tax-exclusive figures. They switch
                            // to inclusive values only under these conditions, and only when the
                            // separate Inc.Rate line is not printed.
                            if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.I0()) {
                                if (!dbUtils.g2()) {
                                    RT = crDetails.getDouble(18);

                                    // With an entered discount the stored inclusive total is used
                                    // as is. Without one, the amount is quantity times inclusive
                                    // rate, e.g. 3 × 11.80 = 35.40.
                                    if (crDetails.getDouble(14) > 0) {
                                        AMT = crDetails.getDouble(19);
                                    } else {
                                        AMT = crDetails.getDouble(3) * RT;
                                    }

                                }
                            }
                            textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", RT)));
                            textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                            textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", AMT)) + "\n");

                            if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                                double IncRate = 0;
                                double Qty = 0;
                                // The inclusive rate is per the rate unit. When RateUnit matches
                                // FirstUnit the ConvQty quantity is used, otherwise AConvQty. With
                                // InTotalAmt 118.00 and a quantity of 4, the rate is 29.50. A zero
                                // quantity leaves it at 0 and avoids dividing by zero.
                                if (crDetails.getString(35).equals(crDetails.getString(20))) {
                                    Qty = crDetails.getDouble(31);
                                } else {
                                    Qty = crDetails.getDouble(33);
                                }

                                if (Qty > 0) {
                                    IncRate = crDetails.getDouble(19) / Qty;
                                    IncRate = dbUtils.c5(IncRate, currencyNOD);
                                }

                                textData.append(String.format("%7s", ""));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", IncRate)));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                            }
                        }
                    }

                    // Free items list only the free quantity, with the other columns padded blank
                    // to keep the 42-column width.
                    if (SHOWFREE) {
                        textData.append("*Free Items"+ "\n");
                        for (int jj = 0; jj < crDetails.getCount(); jj++) {
                            crDetails.moveToPosition(jj);
                            if (crDetails.getDouble(4) > 0) {
                                textData.append(String.format("%-4s", "**"));

                                textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                int NOD = crDetails.getInt(22);
                                if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                    NOD = crDetails.getInt(23);
                                }
                                textData.append(String.format("%7s", String.format("%." + NOD + "f", crDetails.getDouble(4))));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%11s", ""));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%14s", "") + "\n");
                            }
                        }
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // Must stay after the free-items pass, which re-reads crDetails.
                    crDetails.close();
                    crTotal.moveToPosition(0);

                    // This subtotal is the tax-inclusive sum from crTotal column 1. The taxable
                    // line below uses the exclusive sum in column 0.
                    if (dbUtils.I0()) {

                        mPrinter.addTextStyle(0, 0, 1, 0);
                        mPrinter.addTextSize(1, 1);
                        textData.append(String.format("%-12s", "Sub Total"));
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        mPrinter.addTextStyle(0, 0, 0, 0);
                        textData.append(seperator);
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        textData.append(String.format("%-12s", "Sub Total"));
                    } else {
                        textData.append(String.format("%-12s", "Taxable Amt"));
                    }
                    textData.append(String.format("%8s", ":"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();

                    for (int jj = 0; jj < crAddLedger.getCount(); jj++) {
                        crAddLedger.moveToPosition(jj);
                        textData.append(String.format("%-12s", crAddLedger.getString(0).trim()));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crAddLedger.getDouble(2))) + "\n");

                    }
                    crAddLedger.close();

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-12s", "Total"));
                    // The grand total is the stored voucher amount, not a sum of the printed
                    // lines, so ledger rows and rounding are already inside it.
                    textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

                    if (dbUtils.t()) {
                        textData.append(seperator);
                        textData.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(crMaster.getDouble(3)) + "\n");
                        textData.append(seperator);
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.T0()) {
                        // Each line's tax is rounded to currencyNOD decimals before summing, so a
                        // group total can differ from tax on the group's summed value. Two lines
                        // of 10.05 at CGST 9% give 0.90 + 0.90 = 1.80, not 1.81. The tiny added
                        // offset lifts a value stored just below a rounding midpoint so it rounds
                        // up. Only rows with IGST > 0 appear, one row per distinct CGST, SGST and
                        // IGST combination.
                        Cursor crTaxSum = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
                                "SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where " +
                                "MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID),dbUtils.T()});

                        if (crTaxSum != null) {
                            if (crTaxSum.getCount() > 0) {
                                // The separator passes through String.format here, so any '%' in
                                // it would be read as a format specifier.
                                textData.append(String.format(seperator));
                                textData.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                textData.append(String.format("%-10s", "Tax.Par"));
                                textData.append(String.format("%16s", "Value"));
                                textData.append(String.format("%16s", "Amount") + "\n");

                                for (int p = 0; p < crTaxSum.getCount(); p++) {
                                    crTaxSum.moveToPosition(p);


                                    // IF : Between GST
                                    if (permissions.gstTax == 1) {
                                        // When true, each rate group prints two lines, CGST and
                                        // SGST, each against the same taxable value. Otherwise it
                                        // prints one IGST line.
                                        if (dbUtils.o1(crMaster.getInt(4), crMaster.getString(5), Salesmode)) {
                                            textData.append(String.format("%-10s", "CGST@" + crTaxSum.getDouble(1) + "%"));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(0))));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(3))) + "\n");

                                            textData.append(String.format("%-10s", "SGST@" + crTaxSum.getDouble(2) + "%"));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(0))));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(4))) + "\n");
                                        } else {
                                            textData.append(String.format("%-10s", "IGST@" + crTaxSum.getDouble(6) + "%"));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(0))));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(5))) + "\n");
                                        }
                                    } else {
                                        // Non-GST tax reuses the IGST rate and amount columns
                                        // under a VAT label.
                                        textData.append(String.format("%-10s", "VAT@" + crTaxSum.getDouble(6) + "%"));
                                        textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(0))));
                                        textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(5))) + "\n");
                                    }
                                }
                                mPrinter.addText(textData.toString());
                                textData.delete(0, textData.length());
                            }
                            crTaxSum.close();
                        }
                    }

                    if (!Salesmode.equals("Credit")) {
                        String RMode = crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if (RMode.length() > 0) {
                            textData.append(String.format(seperator));
                            textData.append(String.format("%-16s", "Payment Mode"));
                            // The stored mode "Account" is printed as "Card"; other modes are
                            // printed unchanged.
                            textData.append(String.format("%-26s", (RMode.equals("Account") ? "Card" : RMode)) + "\n");
                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());
                        }
                    }

                    if (dbUtils.Z0() && crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        textData.append(String.format(seperator));
                        textData.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        textData.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    if (dbUtils.R1()) {
                        mPrinter.addFeedLine(2);
                        textData.append(String.format("%-10s", "Prev.Bal"));
                        textData.append(String.format("%2s", ":"));

                        // Balances print as magnitudes with the dr label when negative and the cr
                        // label when positive. Zero gets no label.
                        double PreBalance = dbUtils.m(crMaster.getInt(4),Type,ID);
                        double CurrentBalance = dbUtils.a(crMaster.getInt(4),Type,ID);

                        if (PreBalance < 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", (PreBalance * -1)) + " " +getResources().getString(R.string.dr)) + "\n");
                        } else if (PreBalance > 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", PreBalance)+ " " +getResources().getString(R.string.cr)) + "\n");
                        } else {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f",PreBalance)) + "\n");
                        }

                        if (Salesmode.equals("Credit")) {

                            textData.append(String.format("%-10s", "Sales AMT"));
                            textData.append(String.format("%2s", ":"));
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3)) + " " +getResources().getString(R.string.dr)) + "\n");

                            // The received amount is added back so the shown balance reflects the
                            // receipt. A balance of −500 with 200 received becomes −300 and prints
                            // "300.00" with the dr label.
                            if (ReceiptID > 0) {
                                textData.append(String.format("%-10s", "Rec.AMT"));
                                textData.append(String.format("%2s", ":"));
                                textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", ReceivedAmount)+ " " +getResources().getString(R.string.cr)) + "\n");
                                CurrentBalance = CurrentBalance + ReceivedAmount;
                            }
                        }

                        textData.append(String.format("%-10s", "Balance"));
                        textData.append(String.format("%2s", ":"));
                        if (CurrentBalance < 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", (CurrentBalance * -1))+ " " +getResources().getString(R.string.dr)) + "\n");
                        } else if (CurrentBalance > 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", CurrentBalance)+ " " +getResources().getString(R.string.cr)) + "\n");
                        } else {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", CurrentBalance)) + "\n");
                        }

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }
                    if (dbUtils.K1()) {
                        if (crMaster.getString(16).trim().length() > 0) {
                            // Add a single feed line
                            mPrinter.addFeedLine(1);
                            mPrinter.addText("Narration : " + crMaster.getString(16).trim());
                        }
                    }

                    String ExtraText = dbUtils.C3("SALES", crMaster.getString(15));

                    if (ExtraText.length() > 0) {
                        // Add a single feed line
                        mPrinter.addFeedLine(1);
                        mPrinter.addText(ExtraText);
                    }

                    // start : Salesman
                    if (dbUtils.M2()) {
                        textData.append("\n");
                        textData.append(String.format("%-21s", "S.Man:" + dbUtils.D2()));
                        textData.append(String.format("%-21s", "R.Name:") + "\n");
                        textData.append(String.format("%-21s", "Mob:" + dbUtils.E2()));
                        textData.append(String.format("%-21s", "Mob:") + "\n");
                        textData.append(String.format("%-21s", "SIGN:"));
                        textData.append(String.format("%-21s", "SIGN:") + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }
                    // end : Salesman
                    if(permissions.IEI==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
                        Bitmap IRNImg = Utils.getQrCode(INDEIQREncryptedData);
                        mPrinter.addFeedLine(1);
                        try {
                            // Centre alignment set here stays in effect for everything queued
                            // later, including the printed-on line.
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(IRNImg, 0, 0, IRNImg.getWidth(), IRNImg.getHeight(), 1, 0, 0, -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                            textData.append("IRN NUMBER\n");
                            textData.append(INDEIIRNNumber);
                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());
                    }

                    // Only one QR code is printed, and the sales QR takes precedence over the
                    // alternative one below.
                    if (Type.equals("SALES") && dbUtils.h() && SAQRString.length() > 0) {
                        Bitmap qrCodeBitmap = Utils.getQrCode(SAQRString);

                        mPrinter.addFeedLine(2);
                        try {
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(qrCodeBitmap, 0, 0, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), 1, 0, 0, -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (dbUtils.q3() && dbUtils.X4()) {

                        String VQRString = getString(R.string.twofourpq, dbUtils.Z4(), dbUtils.a5(), "", "", dbUtils.Y4().toUpperCase());

                        Bitmap qrCodeBitmap = Utils.getQrCode(VQRString);

                        mPrinter.addFeedLine(2);
                        try {
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(qrCodeBitmap, 0, 0, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), 1, 0, 0, -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (dbUtils.e2()) {
                        // Add a single feed line
                        mPrinter.addFeedLine(1);
                        // This is the time the receipt was built, not the voucher time.
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
            return true;
        } catch (Exception e) {
            // The exception text is shown on screen instead of being thrown.
            tvMessage.setText(e.toString());
        }
        return false;
    }

}
