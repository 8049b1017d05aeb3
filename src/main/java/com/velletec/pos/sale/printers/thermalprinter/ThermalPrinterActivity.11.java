package com.velletec.pos.sale.printers.thermalprinter;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {
    private int ID;
    private TextView tvMessage;
    private String Type;
    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD=2;
    private ApplicationPermissions permissions;
    /**
     * This builds a 48-column sales order receipt for the record ID into forcheck. It returns
     * false and shows the error on tvMessage if any step throws.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        Cursor crDetails,crLedger,crTotals;
        StringBuilder data = new StringBuilder();
        String gstNo = "TRN ";
        forcheck.delete(0, forcheck.length());
        try {
            String qry = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDat,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails" +
                    " from SalesOrderMaster  where _id =? and CompanyId=?";
            Cursor cr = db.rawQuery(qry, new String[]{ID+"",dbUtils.T()});

            // IncRate is rounded to currencyNOD places, and the tiny 0.00000000000009 is added
            // first so values stored just under a half step still round up. For example, with
            // enteredRate 10, IGST 5 and CESS 0 on an exclusive rate, 10 + 0.5 gives 10.50. If
            // CommonSettings has no row, InclusiveRate is null and the tax-adding ELSE branch
            // applies. Detail columns are read by position (17 total, 19 InTotalAmt, 21
            // SecondUnit, 22 MUNOD, 23 ALTUNOD, 24 LItemName, 25 ItemCode, 26 to 28
            // XField/XQty/XCount), so reordering the select list breaks the printout.
            qry="Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt," +
                    "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName," +
                    "im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"+
                    "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit" +
                    " from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?";
            crDetails = db.rawQuery(qry, new String[]{ID+""});
            // taxSeprate==1 switches to the second ledger table. The Amount filter drops zero and
            // null amounts, so those ledgers never print.
            qry = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + (permissions.taxSeprate==1?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails") + " where MID=? and (Amount>0 OR Amount<0)";
            crLedger = db.rawQuery(qry, new String[]{ID+""});
            qry = "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?";
            crTotals = db.rawQuery(qry, new String[]{ID+""});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    data.delete(0, data.length());
                    // crCompany starts as null and is not loaded in this method. It must already
                    // hold the company row, read by fixed positions 3 to 39.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    data.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    // Every company column read here is trimmed, so a null column throws. The
                    // catch below then shows the exception text instead of printing.
                    if (crCompany.getString(4).trim().length() > 0)
                        data.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        data.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        data.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        data.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String Address = "";
                    // The two company fields are joined with a comma, and an empty one is skipped.
                    // "A" and "B" give "A,B", while "A" alone gives "A".
                    if (crCompany.getString(16).trim().length() > 0) {
                        Address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Address.trim().length() > 0)
                            Address = Address + "," + crCompany.getString(18).trim();
                        else
                            Address = crCompany.getString(18).trim();
                    }
                    if (Address.trim().length() > 0)
                        data.append(StringUtils.center(Address, 48) + "\n");

                    Address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Address.trim().length() > 0)
                            Address = Address + "," + crCompany.getString(9).trim();
                        else
                            Address = crCompany.getString(9).trim();
                    }
                    if (Address.trim().length() > 0)
                        data.append(StringUtils.center(Address, 48) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        data.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        data.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":gstNo) + crCompany.getString(12).trim(), 48) + "\n");
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        data.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48) + "\n");

                    data.append("\n");
                    data.append(StringUtils.center("SALES ORDER", 48) + "\n");
                    data.append(seperator);
                    data.append("NO." + cr.getString(0) + "\n");
                    // DATE is left-aligned in 24 columns and TIME right-aligned in 24, filling one
                    // 48-column line.
                    data.append(String.format("%-24s", "DATE "+cr.getString(1)));
                    data.append(String.format("%24s", "TIME "+cr.getString(2)) + "\n");
                    data.append(seperator);
                    // The width is only a minimum, so the 11-character label prints in full. The
                    // continuation lines below indent by 10.
                    data.append(String.format("%-10s", "Customer : "));
                    data.append(cr.getString(5) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        // The label is "GSTIN " when gstTax is 1, otherwise "TRN ".
                        data.append(String.format("%-10s", (permissions.gstTax==1?"GSTIN ":gstNo)));
                        data.append(cr.getString(11) + "\n");
                    }
                    data.append(seperator);
                    data.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));
                    data.append(String.format("%-5s", "Sln"));
                    data.append(String.format("%-43s", "ItemName-Barcode")+"\n");
                    if(dbUtils.L3()){
                        data.append(String.format("%10s", dbUtils.K3()));
                        data.append(String.format("%10s", "Count") + "\n");
                    }
                    // The numeric columns add up to the full width: 10 + 11 + 13 + 5 + 9 = 48.
                    data.append(String.format("%10s", "Qty"));
                    data.append(String.format("%11s", "Rate"));
                    data.append(String.format("%13s", "Gross AMT"));
                    data.append(String.format("%5s", "Tax%"));
                    data.append(String.format("%9s", "TaxAMT")+"\n");
                    data.append(String.format("%48s", "Total")+"\n");
                    data.append(seperator);
                    boolean HasFree=false;
                    int slno=0;
                    // Rows with Qty of 0 or less are left out of the main list, but any fQty above
                    // 0 still sets HasFree. slno counts only printed rows, so numbering has no
                    // gaps.
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        if(crDetails.getDouble(4)>0) HasFree=true;
                        if(crDetails.getDouble(3)>0){
                            data.append(String.format("%-5s", (slno+=1)+""));
                            data.append(String.format("%-43s", crDetails.getString(1)+"-"+crDetails.getString(25))+"\n");
                            if(dbUtils.A1() && crDetails.getString(24).trim().length()>0){
                                data.append(String.format("%-5s", ""));
                                data.append(String.format("%-43s", crDetails.getString(24).trim())+"\n");
                            }
                            if(dbUtils.J3() && crDetails.getString(26).trim().length()>0){
                                // XQty and XCount print only when above 0. Formatting a double
                                // with %s gives its plain Java form, such as 2.0.
                                data.append(crDetails.getDouble(27)>0?String.format("%10s", crDetails.getDouble(27)):"");
                                data.append((crDetails.getDouble(28)>0?String.format("%10s", crDetails.getDouble(28)):"")+"\n");
                            }
                            data.append(String.format("%10s", MRApplication.decimal.format(crDetails.getDouble(3))+" "+crDetails.getString(5)));

                            double dRate=crDetails.getDouble(6);
                            double dGross=crDetails.getDouble(17);
                            data.append(String.format("%11s",String.format("%."+currencyNOD+"f", dRate )));
                            data.append(String.format("%13s",String.format("%."+currencyNOD+"f", dGross)));
                            data.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(7))));
                            data.append(String.format("%9s",String.format("%."+currencyNOD+"f", crDetails.getDouble(11)))+"\n");
                            data.append(String.format("%48s",String.format("%."+currencyNOD+"f", crDetails.getDouble(19)))+"\n");
                        }
                    }
                    // A second pass lists free quantities marked "**". The rate, gross, tax and
                    // tax amount columns are padded blank to keep the 48-column layout.
                    if(HasFree){
                        data.append("*Free Items"+"\n");
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);
                            if(crDetails.getDouble(4)>0){
                                data.append(String.format("%-5s","**"));
                                data.append(String.format("%-43s", crDetails.getString(1))+"\n");
                                if(dbUtils.A1() && crDetails.getString(24).trim().length()>0){
                                    data.append(String.format("%-5s", ""));
                                    data.append(String.format("%-43s", crDetails.getString(24).trim())+"\n");
                                }
                                // decimals of the free quantity follow the unit it is entered in
                                int nod=crDetails.getInt(22);
                                // A Unit equal to SecondUnit takes ALTUNOD; any other unit takes
                                // MUNOD. Both default to 3 decimals when the item has no value.
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21))) nod=crDetails.getInt(23);
                                data.append(String.format("%10s", String.format("%."+nod+"f", crDetails.getDouble(4))+" "+crDetails.getString(5)));
                                data.append(String.format("%11s",""));
                                data.append(String.format("%13s",""));
                                data.append(String.format("%5s",""));
                                data.append(String.format("%9s","")+"\n");
                            }
                        }
                    }
                    data.append(seperator);
                    crDetails.close();

                    crTotals.moveToPosition(0);
                    // "Sub Total" is used when gstTax is 1000 or S4() holds; otherwise the same
                    // figure is labelled "Taxable Amt".
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Sub Total"));
                    }else {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Taxable Amt"));
                    }
                    data.append(String.format("%8s", ":"));
                    // Only SUM(total) is printed, so tax, CESS and excise are excluded from this
                    // line. 6 + 12 + 8 + 22 = 48 columns.
                    data.append(String.format("%22s",String.format("%."+currencyNOD+"f", crTotals.getDouble(0)))+"\n");
                    crTotals.close();
                    for (int i = 0; i < crLedger.getCount(); i++) {
                        crLedger.moveToPosition(i);
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", crLedger.getString(0).trim()));
                        data.append(String.format("%8s", ":"));
                        data.append(String.format("%22s",String.format("%."+currencyNOD+"f", crLedger.getDouble(2)))+"\n");
                    }
                    crLedger.close();
                    data.append(String.format("%-6s", ""));
                    data.append(String.format("%-12s", "Total"));
                    // The grand total is the master VoucherAmount, not a sum of the printed lines.
                    // 6 + 12 + 30 = 48 columns.
                    data.append(String.format("%30s",String.format("%."+currencyNOD+"f", cr.getDouble(3)))+"\n");
                    if(dbUtils.K1() && cr.getString(14).trim().length()>0 ) {
                        data.append("\n");
                        data.append("Narration : "+cr.getString(14).trim());
                    }
                    if (cr.getString(15).trim().length() > 0){
                        data.append("\n");
                        data.append("Est Delivery Date : "+cr.getString(15).trim());
                    }
                    // The footer text is chosen by the order's VchType (master column 13). Nothing
                    // is added when it is empty.
                    String footer=dbUtils.C3("ORDER",cr.getString(13));
                    if(footer.length()>0){
                        data.append("\n");
                        data.append(footer);
                    }
                    if(dbUtils.e2()) {
                        data.append("\n");
                        data.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            // Text reaches forcheck only after the whole receipt is built. Because forcheck is
            // cleared at the start, a failure leaves it empty. A missing master row also leaves it
            // empty but still returns true.
            forcheck.append(data);
            data.delete(0, data.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
    /**
     * This is a compact listing with name and total quantity only. Rows are 5 + 36 + 7 = 48
     * columns.
     */
    private boolean creatSalesOrderDetailsData() {
        Cursor crDetails;
        StringBuilder data = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String qry = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate" +
                    " from SalesOrderMaster  where _id =? and CompanyId=?";
            Cursor cr = db.rawQuery(qry, new String[]{ID+"",dbUtils.T()});
            qry="Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total" +
                    " from SalesOrderDetails  where MID=?";

            crDetails = db.rawQuery(qry, new String[]{ID+""});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    data.delete(0, data.length());
                    cr.moveToPosition(0);
                    data.append("\n");
                    data.append(StringUtils.center("SALES ORDER", 32) + "\n");
                    data.append(seperator);
                    data.append("NO." + cr.getString(0) + "\n");
                    data.append(String.format("%-24s", "DATE "+cr.getString(1)));
                    data.append(String.format("%24s", "TIME "+cr.getString(2)) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-10s", "Customer : "));
                    data.append(cr.getString(5) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-5s", "Sln"));
                    data.append(String.format("%-36s", "ItemName"));
                    data.append(String.format("%7s", "Qty")+"\n");
                    data.append(seperator);
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // Unlike the UAE layout, every row is listed and numbered i+1, including
                        // free-only rows. The quantity shown is Qty plus fQty, so 2 and 1 print as
                        // 3.
                        data.append(String.format("%-5s", (i + 1) + ""));
                        data.append(String.format("%-36s", crDetails.getString(1)));
                        data.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3) + crDetails.getDouble(4)))+"\n");
                    }
                    data.append(seperator);
                    crDetails.close();
                }
                cr.close();
            }
            forcheck.append(data);
            data.delete(0, data.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
