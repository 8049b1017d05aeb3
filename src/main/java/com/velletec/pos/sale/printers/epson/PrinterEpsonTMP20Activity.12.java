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

/**
 * Builds Epson receipt jobs by queuing commands on the shared mPrinter. Each builder returns false
 * and shows the exception text in tvMessage if any step throws.
 */
public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener {

    /**
     * Static, so every instance queues onto the same printer object. It must be set before a
     * builder runs, or the first call throws and the builder returns false.
     */
    public static Printer mPrinter;
    private TextView tvMessage;
    private String seperator = "";
    /**
     * Matches SalesOrderMaster._id and SalesOrderDetails.MID of the order to print.
     */
    private int ID;
    private Cursor crCompany = null;
    /**
     * Number of decimals in report amounts, so 2 gives "%.2f" and 1234.5 prints as 1234.50.
     */
    private int currencyNOD = 2;
    private Bitmap logoimg = null;
    private ApplicationPermissions permissions;
    /**
     * Prints the order header and one line per item. If no master row matches, only the centred
     * alignment and one feed line are queued.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder textData = new StringBuilder();
        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            // An empty MailingName falls back to the Party column for the printed customer name.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    textData.append("SALES ORDER\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append("NO." + crMaster.getString(0) + "\n");
                    // The two 21-wide fields make one 42-column line, with the date on the left
                    // and the time on the right.
                    textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crMaster.getString(2))+"\n");
                    textData.append(seperator);
                    String buff = String.format("%-10s", "Customer : ");
                    textData.append(buff);
                    buff = crMaster.getString(5);
                    textData.append(buff + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    // Header widths 4 + 30 + 8 give 42 columns. %-30s pads but never truncates, so
                    // a name longer than 30 characters pushes Qty to the right.
                    buff=String.format("%-4s", "Sln");
                    textData.append(buff);
                    buff=String.format("%-30s","ItemName");
                    textData.append(buff);
                    buff=String.format("%8s","Qty");
                    textData.append(buff+"\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // running serial number of the printed item lines
                    int i = 0;
                    for (int j = 0; j < crDetails.getCount(); j++) {
                        crDetails.moveToPosition(j);
                        i++;
                        buff=String.format("%-4s", i+"");
                        textData.append(buff);
                        buff=String.format("%-30s",crDetails.getString(1));
                        textData.append(buff);
                        // The printed quantity is Qty plus fQty, so Qty 2 with fQty 1 prints 3 in
                        // the format of MRApplication.decimal.
                        buff=String.format("%8s", MRApplication.decimal.format(crDetails.getDouble(3)+crDetails.getDouble(4)));
                        textData.append(buff+"\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crDetails.close();
                }
                crMaster.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints a sales report using the intent extras. A missing FILTER makes the switch throw, and
     * a missing LNAME makes the later trim throw. Both end in a false return.
     */
    private boolean creatSalesReportData() {
        StringBuilder textData = new StringBuilder();

        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            String mode=getIntent().getStringExtra("FILTER");
            int xrequest=getIntent().getIntExtra("XREQUEST",0);
            int lid=getIntent().getIntExtra("LID",0);
            String lname=getIntent().getStringExtra("LNAME");
            String fromdt=getIntent().getStringExtra("FROMDATE");
            String todt=getIntent().getStringExtra("TODATE");
            String stateID = " ";
            String Party;

            // With XREQUEST 1 the list is for one party: by PartyID when LID is positive,
            // otherwise by exact name.
            if (xrequest == 1) {
                if (lid > 0) {
                    Party = " AND PartyID=" + lid + " ";
                } else {
                    // quotes are doubled so the name stays a plain SQL literal
                    Party = " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                // LIKE '%%' matches any non-null value, so this only drops rows where both
                // VoucherNo and Party are NULL.
                Party = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            String Godown = " ";
            // When GSW is 1, rows are limited to a Godown equal to dbUtils.C0(), compared
            // case-insensitively.
            if(permissions.GSW==1) {
                Godown=" AND Godown='"+ String.valueOf(dbUtils.C0()).replace("'", "''") +"' COLLATE NOCASE";
            }
            else{
                Godown=" ";
            }
            // Any other FILTER value leaves stateID blank, so all sales modes are kept.
            switch (mode) {
                case "CASH":
                    stateID = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    stateID = " AND SalesMode='Credit' ";
                    break;
            }
            // All queries share the same WHERE fragments, so the listing, totals and per-mode
            // lines cover the same rows. date() yields YYYY-MM-DD and is compared as text, so
            // FROMDATE and TODATE must use that form. For Cash sales, a non-empty EnteredName is
            // shown as the party.
            Cursor crReport = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "
                    + Party + stateID + Godown + " ORDER BY _id desc", new String[]{fromdt, todt, dbUtils.T(), dbUtils.v3()});
            // SUM(1) counts the matching rows.
            Cursor crMaster = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "
                    + Party + stateID + Godown + " ORDER BY _id desc", new String[]{fromdt, todt, dbUtils.T(), dbUtils.v3()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "
                    + Party + stateID + Godown + " ORDER BY _id desc) GROUP BY Unit", new String[]{fromdt, todt, dbUtils.T(), dbUtils.v3()});
            // Per-mode subtotals: column 1 is the amount and column 2 is the count.
            Cursor crModes = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "
                    + Party + stateID + Godown + " GROUP BY SalesMode ORDER BY SalesMode", new String[]{fromdt, todt, dbUtils.T(), dbUtils.v3()});

            if (crReport != null) {
                if (crReport.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // A failure while adding the logo is only logged, and the report goes on
                    // without it.
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                        try {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0,
                                    -2.0, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    // The company name prints at double size in bold, then the size goes back to
                    // 1x1 for the address lines.
                    mPrinter.addText(crCompany.getString(3)+"\n");
                    mPrinter.addTextSize(1, 1);

                    // Each company line prints only when non-blank. A NULL column makes trim throw
                    // and fails the whole report.
                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4)+"\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5)+"\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6)+"\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN "+crCompany.getString(7)+"\n");
                    }
                    // Columns 16 and 18 share one line joined by a comma, so "A" and "B" give
                    // "A,B" and only "B" gives "B".
                    String str = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        str = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        str = (str.trim().length() > 0 ? str + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim());
                    }
                    if(str.trim().length()>0) {
                        textData.append(str + "\n");
                    }
                    // Columns 8 and 9 are joined the same way.
                    str="";
                    if (crCompany.getString(8).trim().length() > 0) {
                        str = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        str = (str.trim().length() > 0 ? str + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim());
                    }
                    if(str.trim().length()>0) {
                        textData.append(str + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim()+"\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label before column 12 depends on gstTax.
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()+"\n");
                    }
                    // The excise number prints only when EXCS is 1 and the value is non-blank.
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim()+"\n");
                    }
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    textData.append("SALES REPORT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0,textData.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append("Godown : "+dbUtils.C0()+"\n");
                    textData.append("MODE : "+mode+"\n");
                    textData.append(String.format("%-42s", "DATE : " + fromdt + " to "+todt)+"\n");
                    if(lname.trim().length()>0)
                        textData.append(String.format("%-42s", "LNAME : " + lname)+"\n");
                    // Widths 15 + 10 + 17 give 42 columns for the summary table.
                    String buff = String.format("%-15s", "Particulars");
                    textData.append(buff);
                    buff = String.format("%10s", "Count");
                    textData.append(buff);
                    buff = String.format("%17s", "Amount");
                    textData.append(buff+"\n");
                    // The aggregate query always returns one row. Because crReport has rows here,
                    // the sum and count are not NULL.
                    crMaster.moveToPosition(0);
                    buff = String.format("%-15s", "Total");
                    textData.append(buff);
                    buff = String.format("%10s", crMaster.getString(1));
                    textData.append(buff);
                    buff = String.format("%17s", String.format("%." + currencyNOD + "f", crMaster.getDouble(0)));
                    textData.append(buff+"\n");
                    crMaster.moveToPosition(1);
                    if(crModes!=null){
                        for(int j=0;j<crModes.getCount();j++){
                            crModes.moveToPosition(j);
                            buff = String.format("%-15s", crModes.getString(0));
                            textData.append(buff);
                            buff = String.format("%10s", crModes.getString(2));
                            textData.append(buff);
                            buff = String.format("%17s", String.format("%." + currencyNOD + "f", crModes.getDouble(1)));
                            textData.append(buff + "\n");
                        }
                        crModes.close();
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    // With XREQUEST 1 every row has the same party, so only the mode is printed on
                    // the first line of each entry.
                    if(xrequest==1) {
                        buff = String.format("%-34s", "Mode");
                        textData.append(buff + "\n");
                    }else{
                        buff = String.format("%-34s", "Party");
                        textData.append(buff);
                        buff = String.format("%8s", "Mode");
                        textData.append(buff + "\n");
                    }
                    // The second entry line uses 12 + 18 + 12 = 42 columns.
                    buff=String.format("%-12s", "DATE");
                    textData.append(buff);
                    buff=String.format("%-18s","VchNo");
                    textData.append(buff);
                    buff=String.format("%12s","Amount");
                    textData.append(buff+"\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    for (int j = 0; j < crReport.getCount(); j++) {
                        crReport.moveToPosition(j);
                        if(xrequest==1) {
                            // Column 7 is SalesMode (aliased Mode) and column 4 is the displayed
                            // party from the CASE.
                            buff = String.format("%-34s", crReport.getString(7).trim());
                            textData.append(buff + "\n");
                        }else{
                            buff=String.format("%-34s",crReport.getString(4).trim());
                            textData.append(buff);
                            buff = String.format("%8s", crReport.getString(7).trim());
                            textData.append(buff + "\n");
                        }
                        buff=String.format("%-12s", crReport.getString(2).trim());
                        textData.append(buff);
                        buff=String.format("%-18s",crReport.getString(3).trim());
                        textData.append(buff);
                        buff=String.format("%12s",String.format("%." + currencyNOD + "f",crReport.getDouble(5)));
                        textData.append(buff+"\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crReport.close();
                }
                crReport.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
}
