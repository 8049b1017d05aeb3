package com.velletec.pos.sale.printers.gprinter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class GprinterActivity extends BaseActivity implements View.OnClickListener {
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private EscPrinterCommands.EscPrinter esc = null;

    private String seperator = "";

    private Cursor crCompany = null;

    private int currencyNOD = 2;


    private Bitmap logoimg = null;

    /**
     * Builds and sends the receipt report to the ESC printer from the intent's filters. Nothing is
     * printed when no receipt matches. Any exception is shown in tvMessage and returns false.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strBuffer = new StringBuilder();
        try {
            String TMode=getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int custID = getIntent().getIntExtra("LID", 0);
            String custname = getIntent().getStringExtra("LNAME");
            String frmdte=getIntent().getStringExtra("FROMDATE");
            String todte=getIntent().getStringExtra("TODATE");
            String filtempty = "", prty = "";

            // single quotes are doubled so the values stay inside their SQL literals
            if (xRequest == 1) {
                // A positive LID filters by party ID; otherwise the party is matched by LNAME.
                if (custID > 0)
                    prty = " AND PartyID=" + custID + " ";
                else
                    prty = " AND Party='" + String.valueOf(custname).replace("'", "''") + "' AND (VoucherNo like '%" + filtempty + "%' OR Party like '%" + filtempty + "%') ";
            } else
                prty = " AND (VoucherNo like '%" + filtempty + "%' OR Party like '%" + filtempty + "%') ";

            String godownqry="";
            if(permissions.GSW==1){
                // NOCASE makes the godown match ignore letter case, so "Main" and "MAIN" select
                // the same rows.
                godownqry=" AND Godown='"+String.valueOf(dbUtils.getGodownName()).replace("'", "''")+"' COLLATE NOCASE";
            }else{
                godownqry=" ";
            }

            String tmode="";
            // FILTER must be present, because a switch on a null String throws and ends in the
            // catch. Any value other than the three listed adds no mode filter.
            switch (TMode){
                case "CASH":
                    tmode=" AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    tmode=" AND RMode='Cheque' ";
                    break;
                case "UPI":
                    tmode=" AND RMode='UPI' ";
                    break;
                default:
                    tmode=" ";
                    break;
            }

            // The detail loop reads this query's columns by position: 2 date, 3 voucher number, 4
            // party, 5 amount, 7 mode, 8 discount and 9 collected. Reordering the select list
            // breaks the report. The date bounds are compared as text against date(), so they must
            // be in YYYY-MM-DD form and both ends are inclusive.
            String SelQry = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName," +
                    "VoucherAmount,Status,RMode as Mode," +
                    "ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt " +
                    "FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + prty
                    +tmode+ godownqry+" ORDER BY pm._id desc";

            Cursor xcr = db.rawQuery(SelQry, new String[]{frmdte,todte,dbUtils.getCompanyId(),dbUtils.getUserId()});

            // Uses the same WHERE clause as the listing, so the totals always match the printed
            // rows. SUM(1) is the row count. Columns are 0 amount, 1 count, 2 discount and 3
            // collected.
            Cursor sumcr=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt" +
                    " FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?" +
                    " "+ prty+tmode+ godownqry
                    ,new String[]{frmdte,todte,dbUtils.getCompanyId(),dbUtils.getUserId()});

            // Gives one row per receipt mode, in mode order. It shifts the total query's columns
            // by one, with RMode at 0.
            Cursor xmodcr=db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt" +
                    " FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?" +
                    " "+ prty+tmode+ godownqry+" GROUP BY RMode ORDER BY RMode"
                    ,new String[]{frmdte,todte,dbUtils.getCompanyId(),dbUtils.getUserId()});

            if (xcr != null) {
                if (xcr.getCount() > 0) {
                    strBuffer.delete(0, strBuffer.length());
                    //COMPANY HEADER
                    crCompany.moveToPosition(0);

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);

                    // The logo is printed only when logo printing is enabled, the bitmap is loaded
                    // and a logo path is set. A logo failure is logged and the report still
                    // prints. Without a logo, one line is fed instead.
                    if(dbUtils.isPrintLogo() && logoimg!=null && dbUtils.getLogoPath().length()>0) {
                        try {
                            esc.printImage(logoimg, logoimg.getWidth(),0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        esc.feedLines((byte) 0x01);
                    }

                    esc.setTextStyle(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    esc.printText(crCompany.getString(3));
                    esc.newLine();


                    esc.setTextStyle(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.printText(crCompany.getString(4));
                        esc.newLine();
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.printText(crCompany.getString(5));
                        esc.newLine();
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.printText(crCompany.getString(6));
                        esc.newLine();
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.printText("PIN " + crCompany.getString(7));
                        esc.newLine();
                    }

                    // Joins the two parts with a comma and skips empty ones: "A" and "B" give
                    // "A,B", while only "B" gives "B".
                    String streetname="";
                    if(crCompany.getString(16).trim().length() >0)
                        streetname=crCompany.getString(16).trim();

                    if(crCompany.getString(18).trim().length() >0) {
                        if(streetname.trim().length() >0)
                            streetname = streetname + "," + crCompany.getString(18).trim();
                        else
                            streetname = crCompany.getString(18).trim();
                    }
                    if (streetname.trim().length() > 0) {
                        esc.printText(streetname);
                        esc.newLine();
                    }


                    String areaname="";
                    if(crCompany.getString(8).trim().length() >0)
                        areaname=crCompany.getString(8).trim();

                    if(crCompany.getString(9).trim().length() >0) {
                        if(areaname.trim().length() >0)
                            areaname = areaname + "," + crCompany.getString(9).trim();
                        else
                            areaname = crCompany.getString(9).trim();
                    }
                    if (areaname.trim().length() > 0) {
                        esc.printText(areaname);
                        esc.newLine();
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.printText(crCompany.getString(10));
                        esc.newLine();
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax-number label depends on the gstTax permission.
                        esc.printText(((permissions.gstTax==1) ? "GSTIN " : "TRN ") + crCompany.getString(12));
                        esc.newLine();
                    }

                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
                        esc.printText("EXCISE NO:" +crCompany.getString(39));
                        esc.newLine();
                    }

                    esc.printText("RECEIPT REPORT");
                    esc.newLine();
                    strBuffer.delete(0, strBuffer.length());


                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);

                    strBuffer.append("" + seperator);


                    // Like a party name, the godown name is not padded, so a long value wraps on
                    // the printer.
                    strBuffer.append("Godown : "+dbUtils.getGodownName()+"\n");

                    strBuffer.append("MODE : "+TMode+"\n");

                    strBuffer.append(String.format("%-42s", "DATE : " + frmdte + " to " + todte) + "\n");
                    if (custname.trim().length() > 0)
                        strBuffer.append(String.format("%-42s", "LNAME : " + custname) + "\n");


                    // Every report row is 48 characters wide (6+15+10+17). Values longer than
                    // their field are not cut, and they push the rest of the line right.
                    strBuffer.append(String.format("%-6s", "") );
                    strBuffer.append(String.format("%-15s", "Particulars") );
                    strBuffer.append(String.format("%10s", "Count") );
                    strBuffer.append(String.format("%17s", "Amount") +"\n");
                    // The optional second line ends its columns at 31 (19+12) and 48, directly
                    // under Count and Amount.
                    if(dbUtils.isDiscountEnabled()) {
                        strBuffer.append(String.format("%-19s", ""));
                        strBuffer.append(String.format("%12s", "Discount"));
                        strBuffer.append(String.format("%17s", "Col.Amount")+ "\n");
                    }

                    sumcr.moveToPosition(0);
                        strBuffer.append(String.format("%-6s", ""));
                        strBuffer.append(String.format("%-15s", "Total"));
                        strBuffer.append(String.format("%10s", sumcr.getString(1)));
                        // Builds a format such as "%.2f" from currencyNOD, so 1234.5 prints as
                        // "1234.50".
                        strBuffer.append(String.format("%17s", String.format("%."+currencyNOD+"f", sumcr.getDouble(0))) + "\n");
                    if(dbUtils.isDiscountEnabled()){
                        strBuffer.append(String.format("%-19s", ""));
                        strBuffer.append(String.format("%12s", String.format("%."+currencyNOD+"f", sumcr.getDouble(2))));
                        strBuffer.append(String.format("%17s", String.format("%."+currencyNOD+"f", sumcr.getDouble(3)))+ "\n");
                    }
                    sumcr.moveToPosition(1);
                    if(xmodcr!=null) {
                        for (int i = 0; i < xmodcr.getCount(); i++) {
                            xmodcr.moveToPosition(i);
                            strBuffer.append(String.format("%-6s", ""));
                            strBuffer.append(String.format("%-15s", xmodcr.getString(0)));
                            strBuffer.append(String.format("%10s", xmodcr.getString(2)));
                            strBuffer.append(String.format("%17s", String.format("%."+currencyNOD+"f",xmodcr.getDouble(1))) + "\n");
                            if(dbUtils.isDiscountEnabled()) {
                                strBuffer.append(String.format("%-19s", ""));
                                strBuffer.append(String.format("%12s", String.format("%."+currencyNOD+"f", xmodcr.getDouble(3))));
                                strBuffer.append(String.format("%17s", String.format("%."+currencyNOD+"f", xmodcr.getDouble(4))) + "\n");
                            }
                        }
                        xmodcr.close();
                    }
                    strBuffer.append("" + seperator);


                    // With xRequest 1 every row belongs to one party, so only the mode is printed.
                    // Otherwise the party (40) and mode (8) share the 48-character line.
                    if (xRequest == 1)
                        strBuffer.append(String.format("%-42s", "Mode") +"\n");
                     else {
                        strBuffer.append(String.format("%-40s", "Party"));
                        strBuffer.append(String.format("%8s", "Mode")+"\n");
                    }
                    // 12+21+15 = 48. The formatted date is 10 characters, so it fits its
                    // 12-character field with a gap.
                    strBuffer.append(String.format("%-12s", "DATE"));
                    strBuffer.append(String.format("%-21s", "VchNo"));
                    strBuffer.append(String.format("%15s", "Amount") +"\n");
                    if(dbUtils.isDiscountEnabled()){
                        // The discount column ends at 33 (18+15), under the end of VchNo, and the
                        // collected amount ends at 48, under Amount.
                        strBuffer.append(String.format("%-18s", ""));
                        strBuffer.append(String.format("%15s", "Discount"));
                        strBuffer.append(String.format("%15s", "C.Amount")+ "\n");
                    }

                    strBuffer.append("" + seperator);

                    // Each voucher takes two lines, or three when discounts are enabled.
                    for (int i = 0; i < xcr.getCount(); i++) {
                        xcr.moveToPosition(i);

                        if (xRequest == 1)
                            strBuffer.append(String.format("%-42s", xcr.getString(7).trim())+"\n" );
                         else {
                            strBuffer.append(String.format("%-40s", xcr.getString(4).trim()));
                            strBuffer.append(String.format("%8s", xcr.getString(7).trim())+"\n");
                        }

                        strBuffer.append(String.format("%-12s", xcr.getString(2).trim()));
                        strBuffer.append(String.format("%-21s", xcr.getString(3).trim()));
                        strBuffer.append(String.format("%15s",  String.format("%."+currencyNOD+"f", xcr.getDouble(5)))+"\n");
                        if(dbUtils.isDiscountEnabled()){
                            strBuffer.append(String.format("%-18s", ""));
                            strBuffer.append(String.format("%15s", String.format("%."+currencyNOD+"f", xcr.getDouble(8))));
                            strBuffer.append(String.format("%15s", String.format("%."+currencyNOD+"f", xcr.getDouble(9)))+ "\n");

                        }

                    }
                    strBuffer.append("" + seperator);


                    // The header lines are sent one by one, but the whole body goes out in a
                    // single printText call.
                    esc.printText(strBuffer.toString());
                    strBuffer.delete(0, strBuffer.length());
                }
                xcr.close();
            }

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

}
