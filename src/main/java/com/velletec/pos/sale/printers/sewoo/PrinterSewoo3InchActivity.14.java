package com.velletec.pos.sale.printers.sewoo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.io.IOException;

import printer.PrintfManager;

/**
 * Prints the sales return with _id ID through printfManager on a 48-column layout. Every padded
 * row below adds up to 48, for example 5+43 in the item header and 6+12+8+22 in the totals.
 */
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener{
    private int ID;
    private String Type;
    private ApplicationPermissions permissions;
    private Cursor crCompany;
    private int currencyNOD;
    private PrintfManager printfManager;
    private Bitmap logoimg;
    private TextView  tvMessage;

    /**
     * Appended with no newline after it, so it must carry its own line break or the next text
     * joins it.
     */
    private String  seperator;

    private String RTINDEIDetails;
    private String RTINDEIQREncryptedData;
    private String RTINDEIIRNNumber;




    /**
     * Returns true even when no master row matches, in which case nothing is printed. Any
     * exception is shown in tvMessage and gives false.
     */
    private boolean creatSalesReturnData() {
        final String TRN = "TRN ";
        StringBuilder sb = new StringBuilder();
        try {
            // Columns are read by position below: 0 number, 1 date as dd-mm-yyyy, 2 time as HH:MM,
            // 3 voucher amount, 4 party id, 5 mailing name or party, 6-8 address, 11 GSTIN, 13
            // narration. Reordering the select list breaks those reads.
            Cursor crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Column 3 is Qty+DQty, 4 RPQty, 5 Unit, 6 Rate, 17 total and 21 ItemCode. The item
            // loop depends on these positions.
            Cursor crItems = db.rawQuery(
                    "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty ,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName" + " from SalesReturnDetails  where MID=?",
                    new String[]{String.valueOf(ID)});

            db.rawQuery(
                    "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",
                    new String[]{String.valueOf(ID)});

            String sTEXT_TERMINALINF_TableName = ("SalesReturnLedgerDetails");
            // When taxSeprate is 1, ledger lines come from the second table.
            if (permissions.taxSeprate == 1)
                sTEXT_TERMINALINF_TableName = ("SalesReturnLedgerDetails2");

            // Rows with a zero amount are left out, so they print no line.
            Cursor vouchersumReturn = db.rawQuery(
                    "Select Ledger,ifnull(Rate,0) as Rate,Amount" + " from " + sTEXT_TERMINALINF_TableName + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            Cursor crTax = db.rawQuery(
                    "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0,sb.length());
                    // Needs crCompany open with at least one row. Its columns are also read by
                    // position.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // ifnull in the query keeps these non-null, so trim cannot fail here. Details
                    // defaults to "No".
                    RTINDEIDetails= crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData= crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber= crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();



                    // The logo needs the setting, a loaded bitmap and a non-empty path. A print
                    // failure is only logged and the receipt continues.
                    if (dbUtils.isPrintLogoEnabled() && (logoimg!=null) && dbUtils.getLogoPath().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg,1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    printfManager.feedLines(1);
                    // text, alignment, style, size
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n", 1,1,16);
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4)+"\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5)+"\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6)+"\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN "+crCompany.getString(7)+"\n");

                    // Joins columns 16 and 18 with a comma and skips the blank one: "A" and "B"
                    // give "A,B", and only "B" gives "B".
                    String temp="";
                    if (crCompany.getString(16).trim().length() > 0)
                        temp=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if(temp.trim().length()>0)
                            temp+=","+crCompany.getString(18).trim();
                        else
                            temp+=crCompany.getString(18).trim();
                    }
                    if(temp.trim().length()>0)
                        sb.append(temp+"\n");

                    temp="";
                    if (crCompany.getString(8).trim().length() > 0)
                        temp=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if(temp.trim().length()>0)
                            temp+=","+crCompany.getString(9).trim();
                        else
                            temp+=crCompany.getString(9).trim();
                    }
                    if(temp.trim().length()>0)
                        sb.append(temp+"\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");

                    // The same value is labelled GSTIN when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : TRN) + crCompany.getString(12).trim() + "\n");
                    sb.append("\n");
                    sb.append("SALES RETURN" + "\n");
                    printfManager.printStyledText(sb.toString(), 1,0,0);
                    sb.delete(0,sb.length());
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");

                    // 24+24 columns. Format widths are minimums, so longer text pushes the time
                    // right instead of being cut.
                    sb.append(String.format("%-24s","DATE "+crMaster.getString(1)));
                    sb.append(String.format("%24s","TIME "+crMaster.getString(2))+"\n");

                    if(dbUtils.isShowReturnMode())
                        sb.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");

                    sb.append(seperator);

                    // Sent with no newline so the party name, printed next in style 8 size 10,
                    // follows the label.
                    sb.append(String.format("%-10s","Customer : "));

                    printfManager.printStyledText(sb.toString(),0,0,0);
                    sb.delete(0,sb.length());

                    sb.append(crMaster.getString(5)+"\n");

                    printfManager.printStyledText(sb.toString(),0,8,10);
                    sb.delete(0,sb.length());


                    // Address lines are indented 10 spaces.
                    if (crMaster.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(6)+"\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(7)+"\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(8)+"\n");
                    }

                    if (crMaster.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : TRN));
                        sb.append(crMaster.getString(11) + "\n");
                    }


                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName-ItemCode") + "\n");
                    // Qty takes 18 columns either way: 9+9 with RP.Qty, or 18 alone, so Unit, Rate
                    // and Amount stay aligned.
                    if (dbUtils.isRpQtyEnabled()) {
                        sb.append(String.format("%9s", "Qty"));
                        sb.append(String.format("%9s", "RP.Qty"));
                    } else {
                        sb.append(String.format("%18s", "Qty"));
                    }
                    sb.append(String.format("%6s", "Unit"));
                    sb.append(String.format("%10s", "Rate"));
                    sb.append(String.format("%14s", "Amount")+"\n");

                    sb.append(seperator);

                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);
                        sb.append(String.format("%-5s", "" + (j + 1)));
                        // "-code" is added only when the item code is non-blank. Names longer than
                        // 43 characters are not cut and push the line past 48.
                        sb.append(String.format("%-43s","" +crItems.getString(1)+(crItems.getString(21).trim().isEmpty()?"":"-"+crItems.getString(21))) +"\n");
                        if (dbUtils.isRpQtyEnabled()) {
                            sb.append(String.format("%9s", MRApplication.decimal.format(crItems.getDouble(3))));
                            sb.append(String.format("%9s", MRApplication.decimal.format(crItems.getDouble(4))));
                        } else {
                            sb.append(String.format("%18s", MRApplication.decimal.format(crItems.getDouble(3))));
                        }
                        sb.append(String.format("%6s", crItems.getString(5)));
                        // Builds a pattern such as "%.2f" when currencyNOD is 2, so 12.5 prints as
                        // "12.50".
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crItems.getDouble(6))));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(17)))+"\n");
                    }
                    sb.append(seperator);
                    crItems.close();

                    // The aggregate query always returns exactly one row. Column 0 is the sum of
                    // totals before tax.
                    crTax.moveToPosition(0);
                    // "Sub Total" when gstTax is 1000 or the label setting is on, otherwise
                    // "Taxable Amt".
                    if (permissions.gstTax == 1000 || dbUtils.useSubTotalLabel()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                    } else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Taxable Amt"));
                    }
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTax.getDouble(0)))+"\n");


                    crTax.close();

                    for(int z=0;z<vouchersumReturn.getCount();z++){
                        vouchersumReturn.moveToPosition(z);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s",""+vouchersumReturn.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", vouchersumReturn.getDouble(2)))+"\n");
                    }

                    vouchersumReturn.close();

                    // Flushed before Total so that Total alone gets the larger style.
                    printfManager.printStyledText(sb.toString(),0,0,0);
                    sb.delete(0,sb.length());
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // 6+12+30 columns keep the amount aligned with the rows above.
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3)))+"\n");
                    printfManager.printStyledText(sb.toString(),0,8,12);
                    sb.delete(0,sb.length());

                    if (dbUtils.isPrintBalanceEnabled()) {
                        printfManager.feedLines(1);
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%6s", ":"));
                        // Both balances are looked up by the party id from column 4, together with
                        // Type and ID.
                        double rPre = dbUtils.getPreviousBalance(crMaster.getInt(4), Type, ID);
                        double rBal = dbUtils.getBalance(crMaster.getInt(4), Type, ID);

                        // A negative balance prints as its magnitude with the dr string, for
                        // example -150.5 gives "150.50 " plus dr. A positive balance gets cr, and
                        // zero gets neither.
                        if (rPre < 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rPre * -1)) + " " + getResources().getString(R.string.dr))+"\n");
                        else if (rPre > 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rPre)) + " " + getResources().getString(R.string.cr))+"\n");
                        else
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rPre)))+"\n");
                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%6s", ":"));
                        if (rBal < 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rBal * -1)) + " " + getResources().getString(R.string.dr))+"\n");
                        else if (rBal > 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rBal)) + " " + getResources().getString(R.string.cr))+"\n");
                        else
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rBal)))+"\n");
                        printfManager.printStyledText(sb.toString(),0,0,0);
                        sb.delete(0,sb.length());
                    }

                    if (dbUtils.isPrintNarrationEnabled() && crMaster.getString(13).trim().length() > 0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : " + crMaster.getString(13).trim()+"\n",0,0,0);
                    }

                    // The QR code and IRN print only when IEI is 1, details are "Yes" and an IRN
                    // is present. The QR encodes the stored encrypted data string.
                    if(permissions.IEI==1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()){
                        Bitmap QRCode= Utils.getQrCode(RTINDEIQREncryptedData);
                        printfManager.feedLines(1);
                        try {
                            printfManager.printBitmap(QRCode, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        sb.append("IRN NUMBER"+"\n");
                        sb.append(RTINDEIIRNNumber);
                        printfManager.printStyledText(sb.toString(),1,0,0);
                        sb.delete(0,sb.length());
                    }
                }
                crMaster.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
