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
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * This activity prints sales order receipts through the Epson ePOS2 printer API.
 */
public class PrinterEpsonTMP20Activity extends BaseActivity implements
         View.OnClickListener, ReceiveListener {

    private String Type;
    private int ID;
    private ApplicationPermissions permissions;

    /**
     * This is static, so one printer is shared by all instances. It must be connected before a
     * receipt is built.
     */
    public static Printer mPrinter;

    private TextView tvMessage;
    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * This sets the decimal places of every money value, both in the SQL round() and in the "%.Nf"
     * formats. For example, 2 prints 12.5 as 12.50.
     */
    private int currencyNOD = 2;
    private Bitmap logoimg = null;

     // Builds the sales order receipt and queues it on the printer; returns false on any error.
     private boolean creatSalesOrderData() {
         StringBuilder textData = new StringBuilder();

         try {
             mPrinter.addTextAlign(Printer.ALIGN_CENTER);
             mPrinter.addFeedLine(1);
    
             // Later code reads this cursor by index: 0 VoucherNo, 1 date, 2 time, 3
             // VoucherAmount, 5 Party, 6-8 addresses, 11 GSTIN, 13 VchType, 14 Narration, 15
             // DeliveryDate. Party falls back to the ledger name only when MailingName is the
             // empty string.
             String strCmd = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?";
             Cursor crMaster = db.rawQuery(strCmd, new String[] { String.valueOf(ID), dbUtils.T() });
      
             // The tiny addend lifts values stored just below a half so that SQLite's round()
             // rounds them up. IncRate is enteredRate when rates are tax-inclusive, otherwise
             // enteredRate*(1+(IGST+CESS)/100); for example, 100 at 18% IGST and 0 CESS gives
             // 118.00. Later code reads this cursor by index (3 Qty, 4 fQty, 5 Unit, 17 total, 19
             // InTotalAmt, 21 SecondUnit, 35 RateUnit), so adding or reordering columns shifts
             // every getX call.
             strCmd = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?";
             Cursor crDetails = db.rawQuery(strCmd, new String[] { String.valueOf(ID) });
      
             // taxSeprate 1 reads the ledger lines from the second ledger table.
             String ledgertableName = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
             // This skips ledger rows whose amount is zero or NULL, so only charges that change
             // the total are listed.
             strCmd = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgertableName + " where MID=? and (Amount>0 OR Amount<0)";
             Cursor crLedger = db.rawQuery(strCmd, new String[] { String.valueOf(ID) });
      
             strCmd = "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?";
             Cursor crAmts = db.rawQuery(strCmd, new String[] { String.valueOf(ID) });
      
             if (crMaster != null) {
                 if (crMaster.getCount() > 0) {
                     // The builder is cleared before each block so text is never queued twice.
                     textData.delete(0, textData.length());
                     // crCompany must already be open with at least one row. Otherwise the
                     // exception below ends the method with false.
                     crCompany.moveToPosition(0);
                     crMaster.moveToPosition(0);

                     if (dbUtils.D1()) {
                         mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                         // The logo is added only when an image is loaded. A failure to add it is
                         // swallowed so the rest of the receipt still prints.
                         if (logoimg != null && dbUtils.O().length() > 0) {
                             try {
                                 mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }
                     }
                     else {
                         mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                     }
                     mPrinter.addTextSize(2, 2);
                     // Emphasis is on, so the company name prints bold.
                     mPrinter.addTextStyle(0, 0, 1, 0);
                     // The company name prints at double width and height, then the size goes back
                     // to normal.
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
                     String strAddr = "";
                     // Fields 16 and 18 are joined with a comma, skipping blanks. For example, "A"
                     // and "B" give "A,B", while one alone gets no comma.
                     if (crCompany.getString(16).trim().length() > 0) {
                         strAddr = crCompany.getString(16).trim();
                     }
                     if (crCompany.getString(18).trim().length() > 0) {
                         if (strAddr.trim().length() > 0) {
                             strAddr = strAddr + "," + crCompany.getString(18).trim();
                         }
                         else {
                             strAddr = crCompany.getString(18).trim();
                         }
                     }
                     if (strAddr.trim().length() > 0) {
                         textData.append(strAddr + "\n");
                     }
                     strAddr = "";
                     // Fields 8 and 9 are joined the same way.
                     if (crCompany.getString(8).trim().length() > 0) {
                         strAddr = crCompany.getString(8).trim();
                     }
                     if (crCompany.getString(9).trim().length() > 0) {
                         if (strAddr.trim().length() > 0) {
                             strAddr = strAddr + "," + crCompany.getString(9).trim();
                         }
                         else {
                             strAddr = crCompany.getString(9).trim();
                         }
                     }
                     if (strAddr.trim().length() > 0) {
                         textData.append(strAddr + "\n");
                     }
                     if (crCompany.getString(10).trim().length() > 0) {
                         textData.append(crCompany.getString(10).trim() + "\n");
                     }
                     if (crCompany.getString(12).trim().length() > 0) {
                         // The tax number label is GSTIN only when gstTax is 1, otherwise TRN.
                         textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                     }
                     if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                         textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                     }
                     textData.append("\n");
                     mPrinter.addText(textData.toString());
                     // Text already queued is dropped from the builder before the next section.
                     textData.delete(0, textData.length());
                     //Reset to normal style
                     mPrinter.addTextStyle(0, 0, 0, 0);
                     textData.append("SALES ORDER\n");
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                     textData.append(seperator);
                     textData.append("NO." + crMaster.getString(0) + "\n");
                     // Two 21-character fields fill one 42-character line. Every row below keeps
                     // that width, e.g. 7+5+11+5+14 and 12+8+22.
                     textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                     textData.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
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

                     // The consignee block is appended before the item table.
                     textData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     mPrinter.addTextStyle(0, 0, 1, 0);
                     mPrinter.addTextSize(1, 1);
                     textData.append(String.format("%-4s", "Sln"));
                     textData.append(String.format("%-38s", "ItemName") + "\n");
                     if (dbUtils.J3()) {
                         textData.append(String.format("%7s", dbUtils.H3()));
                         textData.append(String.format("%7s", dbUtils.I3()) + "\n");
                     }
                     textData.append(String.format("%7s", "Qty"));
                     // When gstTax is 1000 or S4() holds, the Tax column shows the unit instead of
                     // the IGST percent. The same test must match in the header, row and total
                     // labels.
                     if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                         textData.append(String.format("%5s", "Tax")); 
                     } else {
                         textData.append(String.format("%5s", "Unit")); 
                     }
                     textData.append(String.format("%11s", "Rate"));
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
                     // The bare block limits _sno to the billed-item loop.
                     boolean _freeItems = false; {
                         int _sno = 0;

                         for (int i = 0; i < crDetails.getCount(); i++) {
                             double _Rate = 0;
                             crDetails.moveToPosition(i);
                             // Any free quantity sets the flag. Free lines print in a second pass
                             // after the billed items.
                             if (crDetails.getDouble(4) > 0) {
                                 _freeItems = true;
                             }
                             // Only rows with a billed quantity get a serial number. A row with
                             // only a free quantity appears just in the free list.
                             if (crDetails.getDouble(3) > 0) {
                                 _sno++;
                                 textData.append(String.format("%-4s", "" + _sno));
                                 textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                 if (dbUtils.J3() && crDetails.getString(26).trim().length() > 0) {
                                     // Formatting a double with %7s prints Double.toString, so 2.5
                                     // shows as "    2.5".
                                     textData.append(crDetails.getDouble(27) > 0 ? String.format("%7s", crDetails.getDouble(27)) : "");
                                     textData.append((crDetails.getDouble(28) > 0 ? String.format("%7s", crDetails.getDouble(28)) : "") + "\n");
                                 }

                                 // Quantity decimals come from MUNOD, or from ALTUNOD when the
                                 // row's unit is the item's second unit. Both default to 3.
                                 int _NOD = crDetails.getInt(22);
                                 if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                     _NOD = crDetails.getInt(23);
                                 }
                                 textData.append(String.format("%7s", String.format("%." + _NOD + "f", crDetails.getDouble(3))));

                                 if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                                     textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8))));
                                 }
                                 else {
                                     textData.append(String.format("%5s", crDetails.getString(5)));
                                 }
                                 textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                                 textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                                 textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");
                                 if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                                     double _Qty = 0;
                                     // The inclusive rate is InTotalAmt divided by the converted
                                     // quantity that matches the rate unit: ConvQty when RateUnit
                                     // equals FirstUnit, otherwise AConvQty. For example, 236.00
                                     // over 2 gives 118.00.
                                     if (crDetails.getString(35).equals(crDetails.getString(20))) {
                                         _Qty = crDetails.getDouble(31);
                                     } else {
                                         _Qty = crDetails.getDouble(33);
                                     }
                                     // A zero quantity leaves the inclusive rate at 0 instead of
                                     // dividing by zero.
                                     if (_Qty > 0) {
                                         _Rate = dbUtils.c5(crDetails.getDouble(19) / _Qty, currencyNOD);
                                     }
                                     textData.append(String.format("%7s", ""));
                                     textData.append(String.format("%5s", ""));
                                     textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", _Rate)));
                                     textData.append(String.format("%5s", ""));
                                     textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                                 }
                             }
                         }
                     }
                     if (_freeItems) {
                         // Free items are listed under their own heading with "**" in place of a
                         // serial number.
                         textData.append("*Free Items\n");
                         for (int i = 0; i < crDetails.getCount(); i++) {
                             crDetails.moveToPosition(i);
                             if (crDetails.getDouble(4) > 0) {
                                 textData.append(String.format("%-4s", "**"));
                                 textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");
                                 int _NOD = crDetails.getInt(22);
                                 if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                     _NOD = crDetails.getInt(23);
                                 }
                                 // Blank padded columns keep free lines at the same 42-character
                                 // width as billed lines.
                                 textData.append(String.format("%7s", String.format("%." + _NOD + "f", crDetails.getDouble(4))));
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
                     crDetails.close();

                     // SUM returns one row even with no detail lines, so row 0 always exists.
                     crAmts.moveToPosition(0);

                     if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                         textData.append(String.format("%-12s", "Taxable Amt"));
                     } else {
                         textData.append(String.format("%-12s", "Sub Total"));
                     }
                     textData.append(String.format("%8s", ":"));
                     textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crAmts.getDouble(0))) + "\n");
                     crAmts.close();

                     for (int i = 0; i < crLedger.getCount(); i++) {
                         crLedger.moveToPosition(i);
                         textData.append(String.format("%-12s", crLedger.getString(0).trim()));
                         textData.append(String.format("%8s", ":"));
                         textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                     }
                     crLedger.close();
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     //Bold
                     mPrinter.addTextStyle(0, 0, 1, 0);
                     mPrinter.addTextSize(1, 1);
                     textData.append(String.format("%-12s", "Total"));
                     // The printed total is the voucher's stored amount, not a sum of the lines
                     // above.
                     textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     //Reset to normal style
                     mPrinter.addTextStyle(0, 0, 0, 0);
                     mPrinter.addTextSize(1, 1);

                     if (dbUtils.K1() && crMaster.getString(14).trim().length() > 0) {
                         mPrinter.addFeedLine(1);
                         mPrinter.addText("Narration : " + crMaster.getString(14).trim());
                     }
                     if (crMaster.getString(15).trim().length() > 0) {
                         mPrinter.addFeedLine(1);
                         mPrinter.addText("Est Delivery Date : " + crMaster.getString(15).trim());
                     }
                     // Consignee text for the voucher type prints only when it is non-empty.
                     String _Consignee = dbUtils.C3("ORDER", crMaster.getString(13));
                     if (_Consignee.length() > 0) {
                         mPrinter.addFeedLine(1);
                         mPrinter.addText(_Consignee);
                     }
                     if (dbUtils.e2()) {
                         mPrinter.addFeedLine(1);
                         mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                     }
                     
                 }
                 crMaster.close();
             }
             // An order with no master row still returns true, with only the opening feed line
             // queued.
             return true;

         } catch (Exception e) {
             // The error text is shown on screen, and the caller gets false and should not send
             // the buffer.
             tvMessage.setText(e.toString());
             return false;
         }
     }
}
