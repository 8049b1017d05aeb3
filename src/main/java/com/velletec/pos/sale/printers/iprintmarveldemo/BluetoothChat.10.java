package com.velletec.pos.sale.printers.iprintmarveldemo;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

// Builds the printable text for a sales report and for a sales return, reading the
// related rows from the database and appending formatted lines to a shared buffer.
public class BluetoothChat extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    private ApplicationPermissions permissions;
    private int ID;
    private String Type;
    private String seperator="";
    private int currencyNOD;
    private Cursor crCompany=null;
    private StringBuilder forcheck;
    private String RTINDEIDetails,RTINDEIQREncryptedData,RTINDEIIRNNumber;

    private boolean creatSalesReportData() {
        StringBuilder msg = new StringBuilder();
        try {
            String MODE = getIntent().getStringExtra("FILTER");
            int XRequest = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String LName = getIntent().getStringExtra("LNAME");
            String fromdate = getIntent().getStringExtra("FROMDATE");
            String todate = getIntent().getStringExtra("TODATE");

            String filter;
            if (XRequest == 1) {
                if (lid > 0) {
                    // A positive lid filters by PartyID; otherwise the party is matched by name.
                    filter = " AND PartyID=" + lid + " ";
                } else {
                    // Quotes in the party name are doubled so they stay inside the SQL literal
                    filter = " AND Party='" + (LName == null ? null : LName.replace("'", "''")) + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                // With an empty search term both LIKE patterns become '%%', which matches any
                // non-NULL VoucherNo or Party.
                filter = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }

            String filters;
            if (permissions.GSW == 1) {
                // The godown restriction applies only when GSW is 1. COLLATE NOCASE makes the name
                // match ignore case.
                filters = " AND Godown='" + BaseActivity.dbUtils.C0() + "' COLLATE NOCASE";
            } else {
                filters = " ";
            }

            String subFilter = " ";
            // Any MODE other than CASH or CREDIT leaves subFilter blank, so all sales modes are
            // listed.
            switch (MODE) {
                case "CASH":
                    subFilter = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    subFilter = " AND SalesMode='Credit' ";
                    break;
            }
            // The date range, company, user and filter strings are repeated word for word in every
            // query so the totals agree with the listed vouchers, and they must be changed
            // together. date() yields YYYY-MM-DD text, so fromdate and todate must use that form,
            // and both ends are inclusive. The row loop reads this cursor by position (2 date, 3
            // voucher no, 4 party, 5 amount, 7 mode), so reordering the SELECT list moves those
            // indices. Cash sales show EnteredName when it is not empty.
            Cursor crItem=db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party " +
                    "ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode " +
                    "FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+filter+subFilter+filters+" ORDER BY _id desc",new String[]{fromdate,todate,BaseActivity.dbUtils.T(),BaseActivity.dbUtils.v3()});
            // SUM(1) counts the matching vouchers. Its single row feeds the Total line.
            Cursor crAmnt=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+filter+subFilter+filters+" ORDER BY _id desc",new String[]{fromdate,todate,BaseActivity.dbUtils.T(),BaseActivity.dbUtils.v3()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE" +
                    "  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+filter+subFilter+filters+" ORDER BY _id desc) " +
                    "GROUP BY Unit",new String[]{fromdate,todate,BaseActivity.dbUtils.T(),BaseActivity.dbUtils.v3()});
            // One row per SalesMode, in name order, printed under Total as the breakdown by mode.
            Cursor crSubAmnt=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE" +
                    "  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+filter+subFilter+filters+
                    " GROUP BY SalesMode ORDER BY SalesMode",new String[]{fromdate,todate,BaseActivity.dbUtils.T(),BaseActivity.dbUtils.v3()});
            if(crItem!=null){
                // When no voucher matches, nothing is appended and the method still returns true.
                if (crItem.getCount()>0) {
                    msg.delete( 0, msg.length() );

                    //Company Details
                    crCompany.moveToPosition( 0 );
                    // crCompany must already hold at least one row. Each optional field prints
                    // only when it is not blank, but it must not be NULL, because trim() on a NULL
                    // column throws and fails the whole report.
                    msg.append( crCompany.getString( 3 ) +"<0x0A>");
                    if(crCompany.getString( 4 ).trim().length()>0){
                        msg.append( crCompany.getString( 4 ) +"<0x0A>");
                    }
                    if(crCompany.getString( 5 ).trim().length()>0){
                        msg.append( crCompany.getString( 5 )+"<0x0A>");
                    }
                    if(crCompany.getString( 6 ).trim().length()>0){
                        msg.append( crCompany.getString( 6 ) +"<0x0A>");
                    }
                    if(crCompany.getString( 7 ).trim().length()>0){
                        msg.append( "PIN "+crCompany.getString( 7 ) +"<0x0A>");  //Company Pincode
                    }
                    // Columns 16 and 18 are joined with a comma and blanks are skipped: "A" and
                    // "B" give "A,B", while only "B" gives "B". Columns 8 and 9 below follow the
                    // same rule.
                    String contact="";
                    if(crCompany.getString( 16 ).trim().length()>0){
                        contact=crCompany.getString( 16 ).trim();
                    }
                    if(crCompany.getString( 18 ).trim().length()>0){
                        if(contact.trim().length()>0){
                            contact+=","+crCompany.getString( 18 ).trim();
                        }else{
                            contact=crCompany.getString( 18 ).trim();
                        }
                    }
                    if(contact.trim().length()>0) {
                        msg.append( contact +"<0x0A>" );
                    }
                    contact="";
                    if(crCompany.getString( 8 ).trim().length()>0){
                        contact=crCompany.getString( 8 ).trim();
                    }
                    if(crCompany.getString( 9 ).trim().length()>0){
                        if(contact.trim().length()>0){
                            contact+=","+crCompany.getString( 9 ).trim();
                        }else{
                            contact=crCompany.getString( 9 ).trim();
                        }
                    }
                    if(contact.trim().length()>0) {
                        msg.append( contact+"<0x0A>");
                    }
                    if(crCompany.getString( 10 ).trim().length()>0){
                        msg.append( crCompany.getString( 10 ).trim()+"<0x0A>" );
                    }
                    if(crCompany.getString( 12 ).trim().length()>0){
                        // The label is "GSTIN" only when gstTax is 1, otherwise "TRN".
                        msg.append( (permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString( 12 ).trim()+"<0x0A>" ); //Company TRN/GSTIN
                    }

                    if(permissions.EXCS==1){
                        if(crCompany.getString( 39 ).trim().length()>0){
                            msg.append("EXCISE NO:"+crCompany.getString( 39 ).trim()+"<0x0A>");
                        }
                    }


                    msg.append("<0x0A>");
                    msg.append( "SALES REPORT<0x0A>" );
                    msg.append(seperator);
                    msg.append( "Godown : "+BaseActivity.dbUtils.C0()+"<0x0A>" );
                    msg.append( "MODE : "+MODE+"<0x0A>" );
                    // %-48s pads to at least 48 characters but never truncates, so a long date
                    // range or party name shifts every later column.
                    msg.append(String.format("%-48s", "DATE : " + fromdate + " to " + todate));
                    if(LName.trim().length()>0){
                        msg.append(String.format("%-48s", "LNAME : " + LName));
                    }
                    // This row is 6+15+10+17 = 48 characters and has no <0x0A>, like the 48-wide
                    // padding above. Changing any width misaligns every row that follows.
                    msg.append(String.format("%-6s", ""));
                    msg.append(String.format("%-15s", "Particulars"));
                    msg.append(String.format("%10s", "Count"));
                    msg.append(String.format("%17s", "Amount"));
                    crAmnt.moveToPosition(0);
                    msg.append(String.format("%-6s", ""));
                    msg.append(String.format("%-15s", "Total"));
                    msg.append(String.format("%10s", crAmnt.getString(1)));
                    // Money uses currencyNOD decimals. With 2, the value 1234.5 prints as
                    // "1234.50", right-aligned in 17 columns.
                    msg.append(String.format("%17s", String.format("%." + currencyNOD + "f", crAmnt.getDouble(0))));
                    crAmnt.moveToPosition(1);
                    if(crSubAmnt!=null){
                        for(int i=0;i<crSubAmnt.getCount();i++){
                            crSubAmnt.moveToPosition(i);
                            msg.append(String.format("%-6s", ""));
                            msg.append(String.format("%-15s", crSubAmnt.getString(0)));
                            msg.append(String.format("%10s", crSubAmnt.getString(2)));
                            msg.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSubAmnt.getDouble(1))));
                        }
                        crSubAmnt.close();
                    }
                    msg.append(seperator);
                    String hdtitle;
                    if(XRequest==1){
                        // Both header layouts fill 48 on their first line: either 42 plus <0x0A>,
                        // or 40+8. The second header line is 12+21+15 = 48.
                        hdtitle=String.format("%-42s", "Mode");
                        msg.append( hdtitle+"<0x0A>" );
                    }else{
                        hdtitle=String.format("%-40s", "Party");
                        msg.append( hdtitle);
                        hdtitle=String.format("%8s", "Mode");
                        msg.append(hdtitle);
                    }
                    hdtitle=String.format("%-12s", "DATE");
                    msg.append( hdtitle );
                    hdtitle=String.format("%-21s", "VchNo");
                    msg.append( hdtitle);
                    hdtitle=String.format("%15s", "Amount");
                    msg.append( hdtitle);
                    msg.append( seperator );

                    String VNo = "",Party="";
                    double Amount=0;
                    String Mode;
                    for (int i = 0; i < crItem.getCount(); i++) {
                        crItem.moveToPosition( i );
                        Mode=crItem.getString( 7 ).trim();
                        String vchDate=crItem.getString( 2 ).trim();
                        VNo=crItem.getString( 3 ).trim();
                        Amount=crItem.getDouble( 5 );
                        if(XRequest==1){
                            hdtitle=String.format("%-42s", Mode);
                            msg.append(hdtitle);
                        }else{
                            Party=crItem.getString( 4 ).trim();
                            hdtitle=String.format("%-40s",Party);
                            msg.append( hdtitle );
                            hdtitle=String.format("%8s", Mode);
                            msg.append( hdtitle );
                        }
                        hdtitle=String.format("%-12s", vchDate);
                        msg.append( hdtitle );
                        hdtitle=String.format("%-21s", VNo);
                        msg.append( hdtitle);
                        hdtitle=String.format("%15s", String.format("%." + currencyNOD + "f", Amount));
                        msg.append( hdtitle);
                    }
                    msg.append(seperator);
                }
                crItem.close();
            }
            // forcheck receives text only after every step above has succeeded, so a failure
            // part-way leaves it unchanged. It is appended to and never cleared here, so building
            // both the report and the return in one session joins their output.
            forcheck.append( msg );
            msg.delete(0,msg.length());
        } catch (Exception e) {
            // Any exception ends the build: its text is shown in tvMessage and false is returned.
            // This covers a null LName at trim(), a null MODE in the switch, a NULL company column
            // reaching trim() and a negative currencyNOD inside a "%.Nf" format.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds the sales-return voucher for ID and appends it to forcheck, with the same failure
     * handling as the report.
     */
    private boolean creatSalesReturnData() {
        StringBuilder msg = new StringBuilder();
        try {
            //Initialize SQL cursor for sales return voucher.
            Cursor crMaster = db.rawQuery( "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf( ID ), BaseActivity.dbUtils.T()} );
            //Initialize SQL cursor for item details.
            Cursor crTran = db.rawQuery( "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf( ID )} );
            //Run SQL query for tax details.
            db.rawQuery( "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
                    "SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+"))" +
                    " igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",new String[] {String.valueOf(ID)}
            );
            String LedgerTable="";
            // taxSeprate chooses the ledger table. The name is concatenated because SQL
            // identifiers cannot be bound as parameters.
            if(permissions.taxSeprate==1){
                LedgerTable="SalesReturnLedgerDetails2";
            }else{
                LedgerTable="SalesReturnLedgerDetails";
            }
            //Initialize SQL cursor for ledgers.
            Cursor crCharges = db.rawQuery( "Select Ledger,ifnull(Rate,0) as Rate,Amount from "+LedgerTable+" where MID=? " +
                    "and (Amount>0 OR Amount<0)", new String[]{String.valueOf( ID )} );

            Cursor crTotals = db.rawQuery( "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal " +
                    " from SalesReturnDetails where MID=?",new String[] {String.valueOf(ID)} );

            // Check for existence of data
            if (crMaster!= null) {
                if (crMaster.getCount() > 0) {
                    msg.delete( 0, msg.length() );
                    //Company Details
                    crCompany.moveToPosition( 0 );
                    // crMaster is read by position: 0 voucher no, 1 date, 2 time, 3 VoucherAmount,
                    // 4 PartyID, 5 party, 6–8 address lines, 11 GSTIN, 13 Narration. The address
                    // lines and the INDE columns pass through IFNULL (INDEIDetails becomes 'No'),
                    // so trim() on them does not throw. GSTIN and Narration have no IFNULL and are
                    // expected to be non-NULL. Party is used when MailingName is empty, and
                    // ReturnMode defaults to 'Credit'.
                    crMaster.moveToPosition( 0 );

                    // These fields are overwritten on every call and keep the values of the last
                    // voucher built.
                    RTINDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    msg.append( crCompany.getString( 3 ) +"<0x0A>");
                    if(crCompany.getString( 4 ).trim().length()>0){
                        msg.append( crCompany.getString( 4 ) +"<0x0A>");
                    }
                    if(crCompany.getString( 5 ).trim().length()>0){
                        msg.append( crCompany.getString( 5 )+"<0x0A>");
                    }
                    if(crCompany.getString( 6 ).trim().length()>0){
                        msg.append( crCompany.getString( 6 ) +"<0x0A>");
                    }
                    if(crCompany.getString( 7 ).trim().length()>0){
                        msg.append( "PIN "+crCompany.getString( 7 ) +"<0x0A>");  //Company Pincode
                    }
                    String contact="";
                    if(crCompany.getString( 16 ).trim().length()>0){
                        contact=crCompany.getString( 16 ).trim();
                    }
                    if(crCompany.getString( 18 ).trim().length()>0){
                        if(contact.trim().length()>0){
                            contact+=","+crCompany.getString( 18 ).trim();
                        }else{
                            contact=crCompany.getString( 18 ).trim();
                        }
                    }
                    if(contact.trim().length()>0) {
                        msg.append( contact +"<0x0A>" );
                    }
                    contact="";
                    if(crCompany.getString( 8 ).trim().length()>0){
                        contact=crCompany.getString( 8 ).trim();
                    }
                    if(crCompany.getString( 9 ).trim().length()>0){
                        if(contact.trim().length()>0){
                            contact+=","+crCompany.getString( 9 ).trim();
                        }else{
                            contact=crCompany.getString( 9 ).trim();
                        }
                    }
                    if(contact.trim().length()>0) {
                        msg.append( contact+"<0x0A>");
                    }
                    if(crCompany.getString( 10 ).trim().length()>0){
                        msg.append( crCompany.getString( 10 ).trim()+"<0x0A>" );
                    }
                    if(crCompany.getString( 12 ).trim().length()>0){
                        msg.append( (permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString( 12 ).trim()+"<0x0A>" ); //Company TRN/GSTIN
                    }

                    if(permissions.EXCS==1){
                        if(crCompany.getString( 39 ).trim().length()>0){
                            msg.append("EXCISE NO:"+crCompany.getString( 39 ).trim()+"<0x0A>");
                        }
                    }


                    msg.append("<0x0A>");
                    msg.append( "SALES RETURN<0x0A>" );
                    msg.append(seperator);
                    //Placing Vch No
                    msg.append( "NO."+crMaster.getString( 0 )+"<0x0A>" );
                    //Placing Vch Date with Time.
                    msg.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    // Date and time share one 48-character line, 24 columns each.
                    msg.append(String.format("%24s", "TIME " + crMaster.getString(2)));
                    if(BaseActivity.dbUtils.K2()){
                        msg.append("MODE :"+crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode"))+"<0x0A>");
                    }
                    msg.append(seperator);
                    //Placing Customer Name;
                    msg.append(String.format("%-10s", "Customer : "));
                    msg.append(crMaster.getString(5)+"<0x0A>");
                    if(crMaster.getString( 6 ).trim().length()>0){
                        msg.append(String.format("%-10s", ""));
                        msg.append(crMaster.getString(6)+"<0x0A>");
                    }
                    if(crMaster.getString( 7 ).trim().length()>0){
                        msg.append(String.format("%-10s", ""));
                        msg.append(crMaster.getString( 7 )+"<0x0A>");
                    }
                    if(crMaster.getString( 8 ).trim().length()>0){
                        msg.append(String.format("%-10s", ""));
                        msg.append(crMaster.getString( 8 )+"<0x0A>");
                    }

                    if(crMaster.getString( 11 ).trim().length()>0){
                        msg.append(String.format("%-10s", (permissions.gstTax==1 ? "GSTIN " : "TRN ")));
                        msg.append(crMaster.getString( 11 )+"<0x0A>");
                    }
                    msg.append(seperator);

                    //Placing item details header.
                    msg.append(String.format("%-5s", "Sln"));
                    // The item header spans two 48-character lines: 5+43, then 9+9+6+10+14. When
                    // r2() is false, a blank 9-column slot keeps the line at 48 and places RTQty
                    // just before Unit.
                    msg.append(String.format("%-43s", "ItemName"));
                    if (BaseActivity.dbUtils.r2()) {
                        msg.append(String.format("%9s", "RTQty"));
                        msg.append(String.format("%9s", "RP.Qty"));
                    } else {
                        msg.append(String.format("%9s", ""));
                        msg.append(String.format("%9s", "RTQty"));
                    }
                    msg.append(String.format("%6s", "Unit"));
                    msg.append(String.format("%10s", "Rate"));
                    msg.append(String.format("%14s", "Amount"));
                    msg.append(seperator);
                    int reqCount=0;
                    //Check Item Details cursor data.
                    for (int m = 0; m < crTran.getCount(); m++) {
                        // crTran is read by position: 1 item name, 3 Qty+DQty, 4 RPQty, 5 unit, 6
                        // rate, 17 total. Sln counts from 1. Quantities use MRApplication.decimal,
                        // while rate and amount use currencyNOD decimals.
                        crTran.moveToPosition(m);
                        reqCount=m+1;
                        msg.append(String.format("%-5s", "" + reqCount));
                        msg.append(String.format("%-43s", crTran.getString(1)));
                        if (BaseActivity.dbUtils.r2()) {
                            msg.append(String.format("%9s", MRApplication.decimal.format(crTran.getDouble(3))));
                            msg.append(String.format("%9s", MRApplication.decimal.format(crTran.getDouble(4))));
                        } else {
                            msg.append(String.format("%9s", ""));
                            msg.append(String.format("%9s", MRApplication.decimal.format(crTran.getDouble(3))));
                        }
                        msg.append(String.format("%6s", crTran.getString(5)));
                        msg.append(String.format("%10s", String.format("%." + currencyNOD + "f", crTran.getDouble(6))));
                        msg.append(String.format("%14s", String.format("%." + currencyNOD + "f", crTran.getDouble(17))));
                    }
                    msg.append( seperator );
                    crTran.close();
                    crTotals.moveToPosition(0);
                    // Both labels show the same SUM(total) value.
                    if(permissions.gstTax==1000 || BaseActivity.dbUtils.S4()){
                        msg.append(String.format("%-6s", ""));
                        msg.append(String.format("%-12s", "Sub Total"));
                    }else {
                        msg.append(String.format("%-6s", ""));
                        msg.append(String.format("%-12s", "Taxable Amt"));
                    }
                    msg.append(String.format("%7s", ":"));
                    msg.append(String.format("%22s",String.format("%." + currencyNOD + "f", crTotals.getDouble(0)))+"<0x0A>");
                    crTotals.close();

                    //Placing extra charges.
                    for (int k = 0; k < crCharges.getCount(); k++) {
                        // Only ledgers with a non-zero amount are loaded, since NULL and 0 fail
                        // both tests. Each row is 6+12+7+22 = 47 columns followed by <0x0A>.
                        crCharges.moveToPosition(k);
                        msg.append(String.format("%-6s", ""));
                        msg.append(String.format("%-12s", crCharges.getString(0).trim()));
                        msg.append(String.format("%7s", ":"));
                        msg.append(String.format("%22s",String.format("%." + currencyNOD + "f", crCharges.getDouble(2)))+"<0x0A>");
                    }
                    crCharges.close();
                    msg.append(String.format("%-6s", ""));
                    msg.append(String.format("%-12s", "Total"));
                    // Total is the stored VoucherAmount of the voucher and is not recomputed from
                    // items and charges. It fills 6+12+30 = 48 with no <0x0A>, so the balance
                    // block starts with its own.
                    msg.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))));
                    if(BaseActivity.dbUtils.R1()){
                        msg.append("<0x0A>");
                        msg.append(String.format("%-12s", "Prev.Balance"));
                        // 12+5+30 = 47 columns, then <0x0A>.
                        msg.append(String.format("%5s", ":"));
                        //Placing Prev.Balance
                        double PrevBalance=BaseActivity.dbUtils.m(crMaster.getInt(4),Type,ID);
                        double dBalance=BaseActivity.dbUtils.a(crMaster.getInt(4),Type,ID);

                        // The sign picks which of two resource strings follows the absolute
                        // amount, and zero gets no suffix. With currencyNOD 2, -250 prints
                        // "250.00" followed by the string for the negative case.
                        if(PrevBalance<0){
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",(PrevBalance*-1))+" "+getResources().getString(2131886906))+"<0x0A>");
                        }else  if(PrevBalance>0){
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",PrevBalance)+" "+getResources().getString(2131886905))+"<0x0A>");
                        }else{
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",PrevBalance))+"<0x0A>");
                        }
                        msg.append(String.format("%-12s", "Balance"));
                        msg.append(String.format("%5s", ":"));
                        if(dBalance<0){
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",(-1*dBalance))+" "+getResources().getString(2131886906))+"<0x0A>");
                        }else  if(dBalance>0){
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",dBalance)+" "+getResources().getString(2131886905))+"<0x0A>");
                        }else{
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",dBalance))+"<0x0A>");
                        }
                    }

                    if(BaseActivity.dbUtils.K1()){
                        if(crMaster.getString(13).trim().length()>0) {
                            msg.append("<0x0A>");
                            msg.append("Narration : " + crMaster.getString(13).trim());
                        }
                    }
                    //Last line.
                    if(BaseActivity.dbUtils.e2()){
                        // The stamp uses the device's current time at build, not the voucher time.
                        msg.append("<0x0A>");
                        msg.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"<0x0A>" );
                    }
                }
                crMaster.close();
            }
            forcheck.append( msg );
            msg.delete(0,msg.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
}
