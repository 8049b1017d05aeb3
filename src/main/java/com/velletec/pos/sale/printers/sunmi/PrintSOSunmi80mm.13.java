package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds a printable sales return receipt for an 80mm Sunmi printer.
 */
public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {
   private int ID;
   private String Type;
   private ApplicationPermissions permissions;
   private TextView tvMessage;
   StringBuilder forcheck = new StringBuilder();
   private String seperator = "";
   private Cursor crCompany = null;
   private int currencyNOD = 2;
   private String RTINDEIDetails = "No",
           RTINDEIQREncryptedData = "",
           RTINDEIIRNNumber = "";

   /**
    * Builds the sales return receipt for record ID as 48-column text and leaves it in forcheck. It
    * returns false and shows the exception text in tvMessage if any step throws. If no master row
    * matches, nothing is appended and it still returns true, leaving forcheck empty.
    */
   private boolean creatSalesReturnData() {
      Cursor crMaster, crDetails;
      String strMaster, strDetails;
      StringBuilder forprint = new StringBuilder();
      // The field is cleared first, so each call replaces the previous receipt instead of
      // appending to it.
      forcheck.delete(0, forcheck.length());
      try {
         strMaster = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                 + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                 + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,"
                 + "Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?";

         // The master row is also filtered by CompanyId, while the detail and ledger queries
         // filter by MID alone.
         crMaster = db.rawQuery(strMaster, new String[]{String.valueOf(ID), dbUtils.T()});
         strDetails = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,"
                 + "VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,"
                 + "RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?";
         crDetails = db.rawQuery(strDetails, new String[]{String.valueOf(ID)});

         String sql = "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,"
                 + "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST "
                 + "from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST";
         Cursor TaxSaleDetails = db.rawQuery(sql, new String[]{String.valueOf(ID)});

         String TaxLedgerTable = "SalesReturnLedgerDetails";
         // When taxSeprate is 1, the tax ledger lines come from the alternate ledger table.
         if (permissions.taxSeprate == 1)
            TaxLedgerTable = "SalesReturnLedgerDetails2";
         // Testing for greater or less than zero skips zero-amount ledgers, and it also skips rows
         // whose Amount is NULL.
         sql = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TaxLedgerTable + " where MID=? and (Amount>0 OR Amount<0)";
         Cursor SaleLedgerDetails = db.rawQuery(sql, new String[]{String.valueOf(ID)});


         sql = "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?";
         Cursor SaleTotal = db.rawQuery(sql, new String[]{String.valueOf(ID)});

         if (crMaster != null) {
            if (crMaster.getCount() > 0) {
               forprint.delete(0, forprint.length());
               // crCompany must already be open with at least one row. Its columns are read by
               // fixed position (3 to 18, and 39), and each one is trimmed, so none may be null.
               crCompany.moveToPosition(0);
               crMaster.moveToPosition(0);

               // These reads can safely call trim because the query wraps the three columns in
               // ifnull.
               RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
               RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
               RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

               // The company name line is always printed. The address, PIN, city, contact and
               // tax-number lines are printed only when their column is not blank.
               forprint.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

               if (crCompany.getString(4).trim().length() > 0)
                  forprint.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
               if (crCompany.getString(5).trim().length() > 0)
                  forprint.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
               if (crCompany.getString(6).trim().length() > 0)
                  forprint.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
               if (crCompany.getString(7).trim().length() > 0)
                  forprint.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

               String city = "", state = "";
               if (crCompany.getString(16).trim().length() > 0)
                  city = crCompany.getString(16).trim();
               if (crCompany.getString(18).trim().length() > 0) {
                  if (city.trim().length() > 0)
                     city = city + "," + crCompany.getString(18).trim();
                  else
                     city = crCompany.getString(18).trim();
               }
               if (city.trim().length() > 0)
                  forprint.append(StringUtils.center(city, 48) + "\n");

               // city is reused for the second combined line. It is reset to an empty string when
               // column 8 is blank, so the line built above is not printed a second time.
               if (crCompany.getString(8).trim().length() > 0)
                  city = crCompany.getString(8).trim();
               else
                  city = "";
               if (crCompany.getString(9).trim().length() > 0) {
                  if (city.trim().length() > 0)
                     city = city + "," + crCompany.getString(9).trim();
                  else
                     city = crCompany.getString(9).trim();
               }
               if (city.trim().length() > 0)
                  forprint.append(StringUtils.center(city, 48) + "\n");
               if (crCompany.getString(10).trim().length() > 0)
                  forprint.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

               if (crCompany.getString(12).trim().length() > 0) {
                  // The registration label follows the tax mode: GSTIN when gstTax is 1, and TRN
                  // otherwise.
                  if (permissions.gstTax == 1) state = "GSTIN ";
                  else state = "TRN ";
                  forprint.append(StringUtils.center(state + crCompany.getString(12).trim(), 48) + "\n");
               }
               if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                  forprint.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
               }

               forprint.append("\n");

               forprint.append(StringUtils.center("SALES RETURN", 48) + "\n");
               forprint.append(seperator);

               //voucher and customer details
               forprint.append("NO." + crMaster.getString(0) + "\n");
               // Date is left-aligned and time right-aligned, each in 24 columns, so both fit on
               // one 48-column line.
               forprint.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
               forprint.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");
               if (dbUtils.K2())
                  forprint.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
               forprint.append(seperator);
               forprint.append(String.format("%-10s", "Customer : "));
               forprint.append(crMaster.getString(5) + "\n");
               if (crMaster.getString(6).trim().length() > 0) {
                  // Extra address lines are indented 10 spaces so they sit under the customer
                  // name.
                  forprint.append(String.format("%-10s", ""));
                  forprint.append(crMaster.getString(6) + "\n");
               }
               if (crMaster.getString(7).trim().length() > 0) {
                  forprint.append(String.format("%-10s", ""));
                  forprint.append(crMaster.getString(7) + "\n");
               }
               if (crMaster.getString(8).trim().length() > 0) {
                  forprint.append(String.format("%-10s", ""));
                  forprint.append(crMaster.getString(8) + "\n");
               }
               if (crMaster.getString(11).trim().length() > 0) {
                  forprint.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                  forprint.append(crMaster.getString(11) + "\n");
               }
               forprint.append(seperator);

               // Every printed line adds up to 48 characters, the 80mm line width used throughout.
               // Here 5+43 makes 48, an item row is 9+9+6+10+14, a tax ledger row is 6+12+8+22,
               // and the balance rows are 12+6+30.
               forprint.append(String.format("%-5s", "Sln"));
               forprint.append(String.format("%-43s", "ItemName") + "\n");

               // When r2 is off, a blank 9-wide column stands in for the first quantity slot, so
               // Unit, Rate and Amount stay in the same positions.
               if (dbUtils.r2()) {
                  forprint.append(String.format("%9s", "RTQty"));
                  forprint.append(String.format("%9s", "RP.Qty"));
               } else {
                  forprint.append(String.format("%9s", ""));
                  forprint.append(String.format("%9s", "RTQty"));
               }
               forprint.append(String.format("%6s", "Unit"));
               forprint.append(String.format("%10s", "Rate"));
               forprint.append(String.format("%14s", "Amount") + "\n");
               forprint.append(seperator);

               // The counter advances inside moveToPosition, so within the body i is already one
               // more than the row index. It therefore serves as the 1-based serial number printed
               // at the next line.
               for (int i = 0; i < crDetails.getCount(); ) {
                  crDetails.moveToPosition(i++);

                  forprint.append(String.format("%-5s", "" + i));
                  forprint.append(String.format("%-43s", crDetails.getString(1)) + "\n");

                  if (dbUtils.r2()) {
                     // Column 3 is Qty+DQty combined, and column 4 is RPQty.
                     forprint.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                     forprint.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(4))));
                  } else {
                     forprint.append(String.format("%9s", ""));
                     forprint.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                  }
                  forprint.append(String.format("%6s", crDetails.getString(5)));
                  // currencyNOD sets the decimal places. With a value of 2 the format becomes
                  // "%.2f", and 12.5 prints as "12.50".
                  forprint.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                  forprint.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");
               }
               forprint.append(seperator);
               crDetails.close();

               SaleTotal.moveToPosition(0);

               // The label depends on gstTax and S4, but the figure below is always SUM(total),
               // which is the line totals before tax, CESS and excise.
               if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                  forprint.append(String.format("%-6s", ""));
                  forprint.append(String.format("%-12s", "Taxable Amt"));
               } else {
                  forprint.append(String.format("%-6s", ""));
                  forprint.append(String.format("%-12s", "Sub Total"));
               }
               forprint.append(String.format("%8s", ":"));
               forprint.append(String.format("%22s", String.format("%." + currencyNOD + "f", SaleTotal.getDouble(0))) + "\n");
               SaleTotal.close();

               for (int i = 0; i < SaleLedgerDetails.getCount(); i++) {
                  SaleLedgerDetails.moveToPosition(i);
                  forprint.append(String.format("%-6s", ""));
                  forprint.append(String.format("%-12s", SaleLedgerDetails.getString(0).trim()));
                  forprint.append(String.format("%8s", ":"));
                  forprint.append(String.format("%22s", String.format("%." + currencyNOD + "f", SaleLedgerDetails.getDouble(2))) + "\n");
               }
               SaleLedgerDetails.close();

               forprint.append(String.format("%-6s", ""));
               forprint.append(String.format("%-12s", "Total"));
               // The grand total comes from VoucherAmount on the master row and is not recomputed
               // from the lines above it.
               forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

               if (dbUtils.R1()) {
                  forprint.append("\n");
                  forprint.append(String.format("%-12s", "Prev.Balance"));
                  forprint.append(String.format("%6s", ":"));
                  double m = dbUtils.m(crMaster.getInt(4), Type, ID);
                  double a = dbUtils.a(crMaster.getInt(4), Type, ID);
                  // The sign only selects which resource suffix is appended, and a negative figure
                  // is printed as its magnitude. A zero balance prints with no suffix.
                  if (m < 0)
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", m * -1.00) + " " + getResources().getString(2131886906)) + "\n");
                  else if (m > 0)
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", m) + " " + getResources().getString(2131886905)) + "\n");
                  else
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", m)) + "\n");


                  forprint.append(String.format("%-12s", "Balance"));
                  forprint.append(String.format("%6s", ":"));
                  if (a < 0)
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", -1.00 * a) + " " + getResources().getString(2131886906)) + "\n");
                  else if (a > 0)
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", a) + " " + getResources().getString(2131886905)) + "\n");
                  else
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", a)) + "\n");
               }

               if (dbUtils.K1()) {
                  if (crMaster.getString(13).trim().length() > 0) {
                     forprint.append("\n");
                     forprint.append("Narration : " + crMaster.getString(13).trim());
                  }
               }

               if (dbUtils.e2()) {
                  forprint.append("\n");
                  forprint.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
               }
            }
            crMaster.close();
         }
         forcheck.append(forprint);
         forprint.delete(0, forprint.length());
         return true;
      } catch (Exception e) {
         tvMessage.setText(e.toString());
         return false;
      }
   }
}
