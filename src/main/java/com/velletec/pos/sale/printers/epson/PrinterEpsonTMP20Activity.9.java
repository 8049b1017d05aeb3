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
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;
import java.util.List;

public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener
{

    /**
     * Shared statically, so every instance and caller works on the same printer object.
     */
    public static Printer mPrinter;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private String Type;
    private int ID;
    /**
     * Appended as is, with no newline added, so any line break must be part of the value.
     */
    private String seperator = "";
    private String seperator_ = "";
    private Cursor crCompany = null;
    /**
     * Number of decimals used both in the SQL round() calls and in every "%.Nf" amount format.
     */
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private Bitmap logoimg = null;
    private String SAQRString = "";
    /**
     * Defaults to "No" so that no e-invoice QR prints unless a loaded invoice sets "Yes".
     */
    private String INDEIDetails="No";
    private String INDEIQREncryptedData="";
    private String INDEIIRNNumber="";
	private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";
	

    /**
     * Queues a combined print job for one CombinedEntryMaster row (looked up by ID) on mPrinter.
     * The sections run in this order: sales invoice, sales return, receipt, balance, narration,
     * amount in words, QR codes, then the print time. Commands are only added here, never sent.
     * Returns true when the master query gives a null cursor or everything was added. Returns
     * false after any exception.
     */
    private boolean creatSRRData()
    {
        StringBuilder textData = new StringBuilder();
        try {
            String strQuery = "SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?";
            Cursor crMaster = PrinterEpsonTMP20Activity.db.rawQuery(strQuery, new String[]{dbUtils.T(), "" + ID});
            if (crMaster == null) return true;
            // The ids stay 0 when no master row exists, so every section below is skipped. Only
            // the balance, narration and footer checks still run.
            int orderID = 0, invoiceID = 0, rtnInvID = 0, receiptId = 0, partyid = 0;
            double bill_amount = 0, rtn_amount = 0, receipt_amt = 0;
            String lpono = "", lpodate = "", amountInWords = "", narration = "";
            if (crMaster.getCount() > 0) {
                crMaster.moveToPosition(0);
                // Column order follows the SELECT: _id, SMID, RTMID, RECMID.
                int sino = 0;
                orderID = crMaster.getInt(sino++);
                invoiceID = crMaster.getInt(sino++);
                rtnInvID = crMaster.getInt(sino++);
                receiptId = crMaster.getInt(sino++);
            }

            /*************************************************** INVOICE HEADER DATA ******************************************************/
            if (invoiceID > 0) {
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addFeedLine(1);
                // Positions read by index: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4
                // PartyID, 5 Party (MailingName when not empty), 6–8 address lines, 11 GSTIN, 14
                // EnteredName, 15 VchType, 16 Narration. The remaining columns are read by name.
                String strMaster = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime" +
                        ",VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address," +
                        "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,"
                        + "ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber from SalesMaster  " +
                        "where _id =? and CompanyId=?";
                Cursor crInvoice = db.rawQuery(strMaster, new String[]{"" + invoiceID, dbUtils.T()});

                // Positions read below follow this SELECT list: 1 ItemName, 3 Qty, 4 fQty, 5 Unit,
                // 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20
                // FirstUnit, 31 ConvQty, 33 AConvQty, 35 RateUnit. Adding or removing a column
                // ahead of any of these shifts every later index.
                String strDetails = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS," +
                        "sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total," +
                        "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") " +
                        "ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009" + "," + currencyNOD + ") END as IncRate," +
                        "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                        "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD" +
                        ",ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0)," +
                        "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty," +
                        "ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesDetails sd " +
                        "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                        " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
                Cursor crDetails = db.rawQuery(strDetails, new String[]{"" + invoiceID});

                // taxSeprate picks which ledger table to read. `Amount>0 OR Amount<0` drops zero
                // rows and also rows where Amount is NULL.
                String tblName = permissions.taxSeprate == 1 ? "SalesLedgerDetails2" : "SalesLedgerDetails";
                String strLedger = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tblName + " where MID=? and (Amount>0 OR Amount<0) ";
                Cursor crLedger = db.rawQuery(strLedger, new String[]{"" + invoiceID});

                // Column 0 is the taxable sum. Column 1 also adds VAT, CESS and excise and is
                // printed only as the "Sub Total" line when dbUtils.I0() is true.
                String strTotal = "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?";
                Cursor crTotal = db.rawQuery(strTotal, new String[]{"" + invoiceID});

                if (crInvoice != null) {
                    if (crInvoice.getCount() > 0) {
                        textData.delete(0, textData.length());
                        // crCompany must already be open and hold at least one row. Its column
                        // positions (3 name, 4–7 address and PIN, 8/9 and 16/18 joined with
                        // commas, 10, 12 tax number) are fixed by whatever query filled it.
                        crCompany.moveToPosition(0);
                        crInvoice.moveToPosition(0);
                        // These values are kept in fields rather than locals because the QR blocks
                        // after all three sections read them. This method never resets them.
                        SAQRString = crInvoice.getString(crInvoice.getColumnIndexOrThrow("SAQREncryptedData")).trim();
						INDEIDetails = crInvoice.getString(crInvoice.getColumnIndexOrThrow("INDEIDetails")).trim();
                        INDEIQREncryptedData = crInvoice.getString(crInvoice.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        INDEIIRNNumber = crInvoice.getString(crInvoice.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                        mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                        // A failure to add the logo image is only logged; the rest of the invoice
                        // still prints.
                        if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                            try {
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        mPrinter.addTextSize(2, 2);
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        // The name is printed at double size with emphasis. The size is reset to
                        // 1x1 before the address lines.
                        mPrinter.addText(crCompany.getString(3) + "\n");
                        mPrinter.addTextSize(1, 1);

                        if (crCompany.getString(4).trim().length() > 0)
                            textData.append(crCompany.getString(4) + "\n");

                        if (crCompany.getString(5).trim().length() > 0)
                            textData.append(crCompany.getString(5) + "\n");

                        if (crCompany.getString(6).trim().length() > 0)
                            textData.append(crCompany.getString(6) + "\n");

                        if (crCompany.getString(7).trim().length() > 0)//PIN
                            textData.append("PIN " + crCompany.getString(7) + "\n");

                        String addr = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            addr = crCompany.getString(16).trim();

                        if (crCompany.getString(18).trim().length() > 0)
                            addr = addr.trim().length() > 0 ? addr + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();

                        if (addr.trim().length() > 0)
                            textData.append(addr + "\n");

                        addr = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            addr = crCompany.getString(8).trim();

                        if (crCompany.getString(9).trim().length() > 0)
                            addr = addr.trim().length() > 0 ? addr + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();

                        if (addr.trim().length() > 0)
                            textData.append(addr + "\n");

                        if (crCompany.getString(10).trim().length() > 0)
                            textData.append(crCompany.getString(10).trim() + "\n");

                        if (crCompany.getString(12).trim().length() > 0)//GSTIN
                            textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);

                        // "TAX INVOICE" versus "BILL OF SUPPLY" is decided only when neither of
                        // the two earlier "INVOICE" conditions holds.
                        if (permissions.gstTax == 1000 || dbUtils.S4()) {
                            textData.append("INVOICE\n");
                        } else if (dbUtils.x4()) {
                            textData.append("INVOICE\n");
                        } else {
                            if (dbUtils.W4(invoiceID)) {
                                textData.append("TAX INVOICE\n");
                            } else {
                                textData.append("BILL OF SUPPLY\n");
                            }

                        }

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                        // The "(Copy)" mark needs both dbUtils.z1() and a positive printMaxLimit,
                        // so the default of 0 never prints it. It is right-aligned in the full 42
                        // columns.
                        if (dbUtils.z1() && printMaxLimit > 0)
                            if (dbUtils.E3(Type, invoiceID) > 0)
                                textData.append(String.format("%42s", "(Copy)") + "\n");

                        // Each line is laid out for 42 columns. Every padded row adds up to that
                        // width, e.g. 4+38, 7+5+11+5+14, 12+8+22, 12+30, and 21+21 for date and
                        // time. Widening one field means narrowing another.
                        textData.append(seperator);    //Add Seperator

                        textData.append("NO." + crInvoice.getString(0) + "\n");

                        textData.append(String.format("%-21s", ("DATE " + crInvoice.getString(1))));
                        textData.append(String.format("%21s", ("TIME " + crInvoice.getString(2))) + "\n");
                        textData.append(seperator);

                        textData.append(String.format("%-10s", "Customer : "));
                        // For a party named exactly "Cash", the EnteredName (14) is printed
                        // instead when one was typed in.
                        String enteredName = crInvoice.getString(5).trim().equals("Cash") && crInvoice.getString(14).trim().length() > 0 ? crInvoice.getString(14).trim() : crInvoice.getString(5);
                        textData.append(enteredName + "\n");

                        if (crInvoice.getString(6).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            textData.append(crInvoice.getString(6) + "\n");
                        }

                        if (crInvoice.getString(7).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            textData.append(crInvoice.getString(7) + "\n");
                        }

                        if (crInvoice.getString(8).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            textData.append(crInvoice.getString(8) + "\n");
                        }

                        if (crInvoice.getString(11).trim().length() > 0) {
                            textData.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                            textData.append(crInvoice.getString(11) + "\n");
                        }

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        /*************** Consignee address data *******************/

                        textData.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crInvoice,invoiceID,10,seperator));

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(String.format("%-4s", "Sln"));
                        textData.append(String.format("%-38s", "ItemName") + "\n");
                        textData.append(String.format("%7s", "Qty"));
                        // The Unit/Tax heading and the value printed under it (276) must use the
                        // same condition, or the columns will not match their headings.
                        if (permissions.gstTax == 1000 || dbUtils.S4()) {
                            textData.append(String.format("%5s", "Unit"));
                        } else {
                            textData.append(String.format("%5s", "Tax"));
                        }

                        String rateInfo = "Rate";
                        if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                            if (dbUtils.I0() && !dbUtils.g2()) rateInfo = "InRate";
                        }
                        textData.append(String.format("%11s", rateInfo));
                        textData.append(String.format("%5s", "Disc"));
                        textData.append(String.format("%14s", "Amount") + "\n");

                        // The extra Inc.Rate/Inc.Amount heading row and the matching per-item row
                        // (296) share this condition.
                        if (dbUtils.g2() && (permissions.gstTax != 1000 && !dbUtils.S4())) {
                            textData.append(String.format("%7s", ""));
                            textData.append(String.format("%5s", ""));
                            textData.append(String.format("%11s", "Inc.Rate"));
                            textData.append(String.format("%5s", ""));
                            textData.append(String.format("%14s", "Inc.Amount") + "\n");
                        }

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(seperator);

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        boolean isFreeItem = false;
                        int no = 0;
                        // Serial numbers come from `no`, not `i`, so rows skipped for zero Qty
                        // leave no gap in the numbering. A row with only a free quantity (fQty
                        // above 0) is not printed here, but it sets isFreeItem and appears in the
                        // free-item list below.
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);

                            if (crDetails.getDouble(4) > 0) isFreeItem = true;
                            if (crDetails.getDouble(3) > 0) {
                                no++;
                                textData.append(String.format("%-4s", ("" + no)));
                                textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                                if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                    textData.append(String.format("%5s", crDetails.getString(5)));
                                } else {
                                    textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8))));
                                }


                                // By default the row shows the stored Rate (6) and total (17). In
                                // tax mode with dbUtils.I0() true and dbUtils.g2() false, it shows
                                // IncRate (18) instead. With an entered discount (column 14 above
                                // 0) the amount is InTotalAmt (19). Otherwise it is Qty times
                                // IncRate, e.g. 3 × 118.00 = 354.00.
                                double enRate = crDetails.getDouble(6);
                                double enAmt = crDetails.getDouble(17);
                                if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                                    if (dbUtils.I0() && !dbUtils.g2()) {
                                        enRate = crDetails.getDouble(18);
                                        enAmt = crDetails.getDouble(14) > 0 ? crDetails.getDouble(19) : crDetails.getDouble(3) * enRate;
                                    }
                                }

                                textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", enRate)));
                                textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                                textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", enAmt)) + "\n");

                                if (dbUtils.g2() && (permissions.gstTax != 1000 && !dbUtils.S4())) {
                                    // Picks the converted quantity that matches the rate unit:
                                    // ConvQty (31) when RateUnit (35) equals FirstUnit (20),
                                    // otherwise AConvQty (33). A zero quantity gives an inclusive
                                    // rate of 0 instead of a division by zero. Example: InTotalAmt
                                    // 236.00 over qty 2 is 118 before dbUtils.c5 is applied.
                                    double qty = crDetails.getString(35).equals(crDetails.getString(20)) ? crDetails.getDouble(31) : crDetails.getDouble(33);
                                    double inRate = qty > 0 ? dbUtils.c5(crDetails.getDouble(19) / qty, currencyNOD) : 0;
                                    textData.append(String.format("%7s", ""));
                                    textData.append(String.format("%5s", ""));
                                    textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", inRate)));
                                    textData.append(String.format("%5s", ""));
                                    textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                                }
                            }
                        }

                        // Free items are listed in a second pass with "**" in place of a serial
                        // number, and only their free quantity is shown.
                        if (isFreeItem) {
                            textData.append("*Free Items\n");
                            for (int i = 0; i < crDetails.getCount(); i++) {
                                crDetails.moveToPosition(i);

                                if (crDetails.getDouble(4) > 0) {
                                    textData.append(String.format("%-4s", "**"));
                                    textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                    textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(4))));
                                    textData.append(String.format("%5s", ""));
                                    textData.append(String.format("%11s", ""));
                                    textData.append(String.format("%5s", ""));
                                    textData.append(String.format("%14s", "") + "\n");

                                }
                            }
                        }

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        crDetails.close();

                        // An aggregate query always returns one row, so this move succeeds even
                        // for an invoice with no detail rows.
                        crTotal.moveToPosition(0);
                        if (dbUtils.I0()) {
                            mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                            mPrinter.addTextSize(1, 1);
                            textData.append(String.format("%-12s", "Sub Total"));
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");

                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());

                            mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);

                            textData.append(seperator);    //Add Seperator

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

                        double total;
                        for (int i = 0; i < crLedger.getCount(); i++) {
                            crLedger.moveToPosition(i);

                            total = crLedger.getDouble(2);
                            textData.append(String.format("%-12s", crLedger.getString(0).trim()));
                            textData.append(String.format("%8s", ":"));
                            textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", total)) + "\n");
                        }
                        crLedger.close();

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(String.format("%-12s", "Total"));
                        // The printed total is the stored VoucherAmount, not a sum of the lines
                        // above.
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crInvoice.getDouble(3))) + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        mPrinter.addTextSize(1, 1);

                        bill_amount = crInvoice.getDouble(3);
                        lpono = crInvoice.getString(crInvoice.getColumnIndexOrThrow("LPONO")).trim();
                        lpodate = crInvoice.getString(crInvoice.getColumnIndexOrThrow("LPODATE")).trim();
                        partyid = crInvoice.getInt(4);
                        amountInWords = dbUtils.C3("SALES", crInvoice.getString(15));

                        if(dbUtils.Z0() && lpono.length() > 0){
                            textData.append(String.format(seperator));
                            textData.append("LPO NO :"+lpono+"\n");
                            textData.append("LPO DATE :"+lpodate+"\n");
                            mPrinter.addText(textData.toString());
                            textData.delete(0,textData.length());
                        }

                        if (dbUtils.K1() && crInvoice.getString(16).trim().length() > 0) {
                            narration = "Narration : " + crInvoice.getString(16).trim();
                        }

                    } else {
                        bill_amount = 0;
                        partyid = 0;
                        amountInWords = "";
                    }
                    crInvoice.close();
                }

            }

            /*************************************************** INVOICE RETURN  ******************************************************/
            if (rtnInvID > 0) {
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addFeedLine(1);
                // Unless dbUtils.r2() is true, returns marked ReplaceOnly='Yes' are excluded, and
                // a missing ReplaceOnly counts as 'No'. The same flag switches the return column
                // layout below.
                String filter = dbUtils.r2() ? " " : "and ifnull(ReplaceOnly,'No')='No'";
                String sr_sql = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime, "
                        + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                        + " ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State "
                        + " ,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber "
                        + " from SalesReturnMaster  where _id =? and CompanyId=?" + filter;
                Cursor crSR = db.rawQuery(sr_sql, new String[]{"" + rtnInvID, dbUtils.T()});

                // Positions read below: 1 ItemName, 3 Qty+DQty, 4 RPQty, 5 Unit, 6 Rate, 17 total.
                String sr_sql_details = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total "
                        + "from SalesReturnDetails  where MID=?";
                Cursor crSRDetails = db.rawQuery(sr_sql_details, new String[]{"" + rtnInvID});

                String tblName = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
                String strSRLedger = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tblName + " where MID=? and (Amount>0 OR Amount<0)";
                Cursor crSRLedger = db.rawQuery(strSRLedger, new String[]{"" + rtnInvID});

                String strSRTotal = "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?";
                Cursor crSRTotal = db.rawQuery(strSRTotal, new String[]{"" + rtnInvID});

                if (crSR != null) {
                    if (crSR.getCount() > 0) {
                        textData.delete(0, textData.length());
                        crCompany.moveToPosition(0);
                        crSR.moveToPosition(0);

                        RTINDEIDetails = crSR.getString(crSR.getColumnIndexOrThrow("INDEIDetails")).trim();
                        RTINDEIQREncryptedData = crSR.getString(crSR.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        RTINDEIIRNNumber = crSR.getString(crSR.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        textData.append("SALES RETURN\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                        textData.append(seperator);    //Add Seperator

                        textData.append("NO." + crSR.getString(0) + "\n");

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(String.format("%-4s", "Sln"));
                        textData.append(String.format("%-38s", "ItemName") + "\n");
                        // In both layouts the two quantity columns take 14 characters, so Unit,
                        // Rate and Amount stay aligned.
                        if (dbUtils.r2()) {
                            textData.append(String.format("%7s", "RTQty"));
                            textData.append(String.format("%7s", "RPQty"));
                        } else {
                            textData.append(String.format("%7s", ""));
                            textData.append(String.format("%7s", "RTQty"));
                        }

                        textData.append(String.format("%5s", "Unit"));
                        textData.append(String.format("%10s", "Rate"));
                        textData.append(String.format("%13s", "Amount") + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(seperator);

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        // Return rows are numbered i+1 and printed even when their quantity is
                        // zero, unlike sales rows.
                        for (int i = 0; i < crSRDetails.getCount(); i++) {
                            crSRDetails.moveToPosition(i);

                            textData.append(String.format("%-4s", ("" + (i + 1))));
                            textData.append(String.format("%-38s", crSRDetails.getString(1)) + "\n");
                            if (dbUtils.r2()) {
                                textData.append(String.format("%7s", MRApplication.decimal.format(crSRDetails.getDouble(3))));
                                textData.append(String.format("%7s", MRApplication.decimal.format(crSRDetails.getDouble(4))));
                            } else {
                                textData.append(String.format("%7s", ""));
                                textData.append(String.format("%7s", MRApplication.decimal.format(crSRDetails.getDouble(3))));
                            }

                            textData.append(String.format("%5s", crSRDetails.getString(5)));
                            textData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crSRDetails.getDouble(6))));
                            textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crSRDetails.getDouble(17))) + "\n");

                        }

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        crSRDetails.close();

                        crSRTotal.moveToPosition(0);

                        if (permissions.gstTax == 1000 || dbUtils.S4()) {
                            textData.append(String.format("%-12s", "Sub Total"));
                        } else {
                            textData.append(String.format("%-12s", "Taxable Amt"));
                        }
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSRTotal.getDouble(0))) + "\n");

                        crSRTotal.close();

                        for (int i = 0; i < crSRLedger.getCount(); i++) {
                            crSRLedger.moveToPosition(i);

                            textData.append(String.format("%-12s", crSRLedger.getString(0).trim()));
                            textData.append(String.format("%8s", ":"));
                            textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSRLedger.getDouble(2))) + "\n");
                        }
                        crSRLedger.close();

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(String.format("%-12s", "Total"));
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSR.getDouble(3))) + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        mPrinter.addTextSize(1, 1);

                        rtn_amount = crSR.getDouble(3);
                    } else {
                        rtn_amount = 0;
                    }
                    crSR.close();
                }
            }

            /*********************************************  RECEIPT INVOICE ***************************************************/

            if (receiptId > 0) {
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addFeedLine(1);
                // Positions read below: 0 VoucherNo, 3 VoucherAmount, 13 Mode ('Cash' for cash,
                // otherwise the Account), 15 chqdate, 16 chqno, 17 Bankname, 18 Brname.
                String rec_sql = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID"
                        + ",CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3"
                        + ",Email,Mob,GSTIN,State" + ",Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster where _id =? and CompanyId=?";
                Cursor crReceipt = db.rawQuery(rec_sql, new String[]{"" + receiptId, dbUtils.T()});

                if (crReceipt != null) {
                    if (crReceipt.getCount() > 0) {

                        textData.delete(0, textData.length());
                        crCompany.moveToPosition(0);
                        crReceipt.moveToPosition(0);

                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        textData.append("RECEIPT\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        textData.append(seperator);    //Add Seperator
                        textData.append("NO." + crReceipt.getString(0) + "\n");

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        textData.append("Received By : " + crReceipt.getString(13) + "\n");
                        // Any mode other than "Cash" or "UPI" prints the cheque and bank lines,
                        // even when those columns are empty.
                        if (!crReceipt.getString(13).trim().equals("Cash") && !crReceipt.getString(13).trim().equals("UPI")) {
                            textData.append(" Cheque No     : " + crReceipt.getString(16) + "\n");
                            textData.append(" Cheque Date   : " + crReceipt.getString(15) + "\n");
                            textData.append(" Bank Name     : " + crReceipt.getString(17) + "\n");
                            textData.append(" Branch Name   : " + crReceipt.getString(18) + "\n");
                        }

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        textData.append(String.format("%-12s", "Amount"));
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(3))) + "\n");

                        // The style is set before addText so that only the amount line is
                        // emphasized.
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        receipt_amt = crReceipt.getDouble(3);

                    } else {
                        receipt_amt = 0;
                    }
                    crReceipt.close();
                }

            }

            if (dbUtils.R1()) {
                mPrinter.addFeedLine(2);
                textData.append(seperator_);
                textData.append(String.format("%-12s", "Prev.Balance"));
                textData.append(String.format("%1s", ":"));
                // Balance block. The sales amount uses resource 2131886906, the same label as a
                // negative balance. Receipt and return amounts use 2131886905, the same as a
                // positive balance. Negative values are printed as positive numbers, e.g. -150
                // prints "150.00" followed by the label. Note that partyid is only read from the
                // invoice, so with no invoice it is passed on as 0.
                double prev_balance = dbUtils.m(partyid, Type, invoiceID);


                if (prev_balance < 0) {
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", (prev_balance * -1)) + " " + getResources().getString(2131886906)) + "\n");
                } else if (prev_balance > 0) {
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", prev_balance) + " " + getResources().getString(2131886905)) + "\n");
                } else {
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", prev_balance)) + "\n");
                }


                double balance = 0;
                if (invoiceID > 0) {
                    textData.append(String.format("%-12s", "Sales AMT"));
                    textData.append(String.format("%1s", ":"));
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", bill_amount) + " " + getResources().getString(2131886906)) + "\n");

                    // Each later section overwrites `balance`, so the printed balance comes from
                    // the last present section, in the order sales, receipt, sales return.
                    balance = dbUtils.a(partyid, "SALES", invoiceID);
                }
                if (receiptId > 0) {
                    textData.append(String.format("%-12s", "Receipt AMT"));
                    textData.append(String.format("%1s", ":"));
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", receipt_amt) + " " + getResources().getString(2131886905)) + "\n");
                    balance = dbUtils.a(partyid, "RECEIPT", receiptId);
                }
                if (rtnInvID > 0) {
                    textData.append(String.format("%-12s", "SReturn AMT"));
                    textData.append(String.format("%1s", ":"));
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", rtn_amount) + " " + getResources().getString(2131886905)) + "\n");

                    balance = dbUtils.a(partyid, "SALESRETURN", rtnInvID);
                }

                textData.append(String.format("%-12s", "Balance"));
                textData.append(String.format("%1s", ":"));

                if (balance < 0) {
                    textData.append(String.format("%29s", getResources().getString(2131886906) + " " + String.format("%." + currencyNOD + "f", balance * (-1))) + "\n");
                } else if (balance > 0) {
                    textData.append(String.format("%29s", getResources().getString(2131886905) + " " + String.format("%." + currencyNOD + "f", balance)) + "\n");
                } else {
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", balance)) + "\n");
                }
                textData.append(seperator_);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

            if (narration.trim().length() > 0) {
                textData.append("\n" + narration + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

            // The amount in words is split into 48-character pieces, one per printed line.
            if (amountInWords.length() > 0) {
                int maxlength = 48;
                List<String> lines = Utils.splitEqually(amountInWords.trim(), maxlength);
                for (int k = 0; k < lines.size(); k++) {
                    textData.append(lines.get(k) + "\n");
                }
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

			// The sales e-invoice QR and IRN print only when IEI is 1, INDEIDetails is "Yes" and
			// an IRN exists. The IRN text has no trailing newline.
			if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
                Bitmap bmp = Utils.getQrCode(INDEIQREncryptedData);
                mPrinter.addFeedLine(1);
                try {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    mPrinter.addImage(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), 1, 0, 0, -2.0, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                textData.append("IRN NUMBER (Sales)\n");
                textData.append(INDEIIRNNumber);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

			// Same rule for the sales return, using the RT-prefixed fields set in the return
			// section.
			if(permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()){
				Bitmap bmp = Utils.getQrCode(RTINDEIQREncryptedData);
                mPrinter.addFeedLine(1);
                try {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    mPrinter.addImage(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), 1, 0, 0, -2.0, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                textData.append("IRN NUMBER (Sales Return)\n");
                textData.append(RTINDEIIRNNumber);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
			}

            // This QR is added only when Type is "SALES" and the invoice supplied a non-empty
            // SAQREncryptedData.
            if (Type.equals("SALES") && dbUtils.h() && SAQRString.length() > 0) {
                Bitmap bmp = Utils.getQrCode(SAQRString);
                mPrinter.addFeedLine(2);
                try {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    mPrinter.addImage(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), 1, 0, 0, -2.0, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (dbUtils.e2()) {
                mPrinter.addFeedLine(1);
                mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
            }

            crMaster.close();
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

}
