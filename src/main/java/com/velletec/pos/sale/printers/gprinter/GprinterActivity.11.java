package com.velletec.pos.sale.printers.gprinter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class GprinterActivity extends BaseActivity implements
        View.OnClickListener {
    private int ID;
    private TextView tvMessage;
    private EscCommands.EscPrinter esc = null;
    private String seperator="";
    private Cursor crCompany=null;
    private ApplicationPermissions permissions;
    /**
     * Decimal places for printed report amounts.
     */
    private int currencyNOD=2;

    private Bitmap logoimg=null;

    /**
     * Prints one sales order, chosen by ID and the current company, as a heading plus a numbered
     * item list with quantities.
     */
    private boolean creatSalesOrderDetailsData() {
        int i, il;
        StringBuilder text=new StringBuilder();
        try {

            // The query text passes through String.format, so each %% becomes a single % and
            // SQLite receives '%d-%m-%Y' and '%H:%M'. A single % here would be read as a format
            // specifier.
            Cursor crm = db.rawQuery(String.format("Select " +
                    "VoucherNo," +
                    "STRFTIME('%%d-%%m-%%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%%H:%%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount," +
                    "PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,'') as Address," +
                    "ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3," +
                    "Email," +
                    "Mob," +
                    "GSTIN," +
                    "State," +
                    "VchType," +
                    "Narration," +
                    "DeliveryDate " +
                    "from SalesOrderMaster  where _id =? and CompanyId=?"), new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            Cursor crd = db.rawQuery(String.format("Select " +
                    "ItemID," +
                    "ItemName," +
                    "HSN," +
                    "Qty," +
                    "fQty," +
                    "Unit," +
                    "Rate," +
                    "Vat," +
                    "IGST," +
                    "CESS," +
                    "disc," +
                    "VatAmt," +
                    "discval," +
                    "enteredRate," +
                    "EnteredDisc," +
                    "eneteredQty," +
                    "enteredfQty," +
                    "total from SalesOrderDetails  where MID=?"), new String[]{String.valueOf(ID)});


            if(crm != null) {
                if (crm.getCount() > 0) {
                    text.delete(0, text.length());
                    // crCompany must be non-null here, or the call throws and the catch reports
                    // it.
                    crCompany.moveToPosition(0);
                    crm.moveToPosition(0);

                    // ESC/POS settings stay in effect until changed, so size, alignment and font
                    // are set before the heading rather than inherited from earlier output.
                    this.esc.setCharacterSize((byte) 1);
                    this.esc.setAlignment(EscCommands.EscPrinter.Alignment.CENTER);
                    this.esc.setFontStyle(EscCommands.EscPrinter.FontType.FONTA, EscCommands.EscPrinter.ToggleState.OFF,
                            EscCommands.EscPrinter.ToggleState.OFF, EscCommands.EscPrinter.ToggleState.OFF,
                            EscCommands.EscPrinter.ToggleState.OFF);

                    this.esc.printText("SALES ORDER");
                    this.esc.newLine();

                    text.delete(0, text.length());

                    this.esc.setAlignment(EscCommands.EscPrinter.Alignment.LEFT);
                    text.append(seperator);
                    text.append("NO." + crm.getString(0) + "\n");
                    // Rows are 48 columns wide: 24 + 24 here, and 5 + 36 + 7 for the item table.
                    // String.format pads but never cuts, so a longer value pushes the rest of its
                    // row to the right.
                    text.append(String.format("%-24s", "DATE " + crm.getString(1)));
                    text.append(String.format("%24s", "TIME " + crm.getString(2)) + "\n");
                    text.append(seperator);
                    text.append(String.format("%-10s", "Customer : "));
                    text.append(crm.getString(5) + "\n");
                    text.append(seperator);
                    text.append(String.format("%-5s", "Sln"));
                    text.append(String.format("%-36s", "ItemName"));
                    text.append(String.format("%7s", "Qty") + "\n");
                    text.append(seperator);


                    // il is the 1-based serial number printed in the Sln column.
                    for (i = 0, il = 0; i < (crd.getCount()); i++) {
                        crd.moveToPosition(i);
                        il = i + 1;
                        text.append(String.format("%-5s", "" + il));
                        text.append(String.format("%-36s", crd.getString(1)));
                        // The printed quantity is Qty plus fQty, so Qty 2 and fQty 1 give 3.
                        text.append(String.format("%7s", MRApplication.decimal.format(crd.getDouble(3) + crd.getDouble(4))) + "\n");
                    }

                    text.append(seperator);
                    crd.close();

                    this.esc.printText(text.toString());

                }

                crm.close();
            }

            // Returns true whenever no exception occurred, including when no order row matched and
            // nothing was printed.
            return true;
        } catch (Exception e) {
            // Any database or printer error is shown in tvMessage and reported as false.
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Prints a sales report for the date range and filters in the intent extras. It shows the
     * company header, totals overall and per sales mode, then a two-line entry per voucher,
     * highest _id first. Nothing prints when no voucher matches.
     */
    private boolean creatSalesReportData() {
        int i;
        StringBuilder text=new StringBuilder();

        String CREDIT="CASH";
        String CUSCODE="";
        int XREQUEST=0;
        String LNAME="";
        String FROMDATE="";
        String TODATE="";

        try {
            CREDIT=getIntent().getStringExtra("FILTER");
            XREQUEST=getIntent().getIntExtra("XREQUEST", 0);
            // The LID extra is read as an int, 0 when absent, and kept as text. A value of 0
            // selects the name match below.
            CUSCODE=getIntent().getIntExtra("LID", 0)+"";
            LNAME=getIntent().getStringExtra("LNAME");
            FROMDATE=getIntent().getStringExtra("FROMDATE");
            TODATE=getIntent().getStringExtra("TODATE");

            String LID="";
            String SQL="";

            if(XREQUEST==1) {
                // A positive party id filters by PartyID. Otherwise the party is matched by the
                // name taken from LNAME.
                if(Integer.valueOf(CUSCODE)>0){
                    LID=" AND PartyID="+CUSCODE+" ";
                }
                else{
                    // quotes are doubled so the name stays inside the SQL string literal
                    LID=" AND Party='"+String.valueOf(LNAME).replace("'", "''")+"' AND (VoucherNo like '%"+SQL+"%' OR Party like '%"+SQL+"%') ";
                }
            } else{
                LID=" AND (VoucherNo like '%"+SQL+"%' OR Party like '%"+SQL+"%') ";
            }

            String GSW=" ";

            // With GSW set, only the current godown is reported, compared without regard to case.
            // Quotes in the name are doubled so it stays inside the SQL literal.
            if (permissions.GSW == 1) {
                GSW=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
            }

            String MODE=" ";
            // Any filter other than CASH or CREDIT leaves MODE blank, so every sales mode is
            // included. A missing FILTER extra makes the switch throw, which ends in the catch
            // block.
            switch (CREDIT){
                case "CASH":
                    MODE=" AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    MODE=" AND SalesMode='Credit' ";
                    break;
            }

            // This string is not passed through String.format, so the strftime pattern uses single
            // % signs. The loop below reads columns by index: 2 date, 3 VoucherNo, 4 Party, 5
            // amount, 7 Mode. For cash sales the entered name replaces the party name when one was
            // entered.
            Cursor crm1 = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "VoucherNo," +
                            "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party," +
                            "VoucherAmount," +
                            "Status," +
                            "SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+LID+MODE+GSW+" ORDER BY _id desc",
                    new String[]{FROMDATE, TODATE,
                            dbUtils.getCompanyId(), dbUtils.getUserId()});



            // One aggregate row holds the total amount and SUM(1) as the voucher count. It uses
            // the same filters as crm1 and is read only when crm1 has rows, so the count is at
            // least 1 there.
            Cursor crm3 = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+LID+MODE+GSW+" ORDER BY _id desc",
                    new String[]{FROMDATE, TODATE,
                            dbUtils.getCompanyId(), dbUtils.getUserId()});

            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+LID+MODE+GSW+" ORDER BY _id desc) GROUP BY Unit",
                    new String[]{FROMDATE, TODATE,
                            dbUtils.getCompanyId(), dbUtils.getUserId()});

            // One row per SalesMode with its amount total and voucher count, printed under the
            // Total line.
            Cursor crd=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+LID+MODE+GSW+" GROUP BY SalesMode ORDER BY SalesMode",
                    new String[]{FROMDATE, TODATE,
                            dbUtils.getCompanyId(), dbUtils.getUserId()});

            if(crm1 != null) {
                if (crm1.getCount() > 0) {
                    text.delete(0, text.length());
                    // The header reads company columns by index up to 18, and 39 when EXCS is 1,
                    // so crCompany needs a row that wide.
                    crCompany.moveToPosition(0);

                    this.esc.setAlignment(EscCommands.EscPrinter.Alignment.CENTER);

                    // The logo prints only when it is enabled, loaded and has a path. A failure
                    // while sending it is logged and the report still prints. Character size is
                    // set only when no logo is printed.
                    if(dbUtils.isPrintLogo()&&logoimg!=null&&dbUtils.getLogoPath().length()>0) {
                        try {
                            this.esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        this.esc.setCharacterSize((byte) 1);
                    }

                    // The company name uses font B with two style toggles on. The next call
                    // restores font A with all toggles off for the rest of the header.
                    this.esc.setFontStyle(EscCommands.EscPrinter.FontType.FONTB, EscCommands.EscPrinter.ToggleState.OFF, EscCommands.EscPrinter.ToggleState.ON,
                            EscCommands.EscPrinter.ToggleState.ON, EscCommands.EscPrinter.ToggleState.OFF);

                    this.esc.printText(crCompany.getString(3));
                    this.esc.newLine();

                    this.esc.setFontStyle(EscCommands.EscPrinter.FontType.FONTA, EscCommands.EscPrinter.ToggleState.OFF,
                            EscCommands.EscPrinter.ToggleState.OFF, EscCommands.EscPrinter.ToggleState.OFF,
                            EscCommands.EscPrinter.ToggleState.OFF);


                    if (crCompany.getString(4).trim().length() > 0) {
                        this.esc.printText(crCompany.getString(4));
                        this.esc.newLine();
                    }


                    if (crCompany.getString(5).trim().length() > 0) {
                        this.esc.printText(crCompany.getString(5));
                        this.esc.newLine();
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        this.esc.printText(crCompany.getString(6));
                        this.esc.newLine();
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        this.esc.printText("PIN "+crCompany.getString(7));
                        this.esc.newLine();
                    }

                    // Joins columns 16 and 18 with a comma and skips blank ones, so "A" and "B"
                    // give "A,B", and a single value prints with no comma. Columns 8 and 9 below
                    // follow the same rule.
                    String address="";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address=crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if(address.trim().length()>0){
                            address+=","+crCompany.getString(18).trim();
                        }
                        else{
                            address=crCompany.getString(18).trim();
                        }
                    }

                    if(address.trim().length()>0){
                        this.esc.printText(address);
                        this.esc.newLine();
                    }

                    address="";
                    if(crCompany.getString(8).trim().length()>0){
                        address=crCompany.getString(8).trim();
                    }

                    if(crCompany.getString(9).trim().length()>0){
                        if(address.trim().length()>0){
                            address+=","+crCompany.getString(9).trim();
                        }
                        else{
                            address=crCompany.getString(9).trim();
                        }
                    }

                    if(address.trim().length()>0){
                        this.esc.printText(address);
                        this.esc.newLine();
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        this.esc.printText(crCompany.getString(10));
                        this.esc.newLine();
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label follows the tax setting: GSTIN when gstTax is 1, TRN
                        // otherwise.
                        this.esc.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                        this.esc.newLine();
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            this.esc.printText("EXCISE NO:" + crCompany.getString(39));
                            this.esc.newLine();
                        }
                    }

                    this.esc.printText("SALES REPORT");
                    this.esc.newLine();

                    text.delete(0, text.length());

                    this.esc.setAlignment(EscCommands.EscPrinter.Alignment.LEFT);
                    text.append(seperator);
                    text.append("Godown : "+dbUtils.getGodown()+"\n");
                    text.append("MODE : "+CREDIT+"\n");
                    text.append(String.format("%-48s","DATE : "+FROMDATE+" to "+TODATE)+"\n");

                    if(LNAME.trim().length()>0) {
                        text.append(String.format("%-48s", "LNAME : " + LNAME) + "\n");
                    }

                    // 6 + 15 + 10 + 17 = 48 columns, matching the other rows.
                    text.append(String.format("%-6s", ""));
                    text.append(String.format("%-15s", "Particulars"));
                    text.append(String.format("%10s", "Count"));
                    text.append(String.format("%17s","Amount") + "\n");


                    crm3.moveToPosition(0);
                    text.append(String.format("%-6s", ""));
                    text.append(String.format("%-15s", "Total"));
                    text.append(String.format("%10s",crm3.getString(1)));
                    // Amounts use currencyNOD decimals. With 2, a total of 1234.5 prints as
                    // "1234.50", right-aligned in 17 columns.
                    text.append(String.format("%17s", String.format("%."+currencyNOD+"f", crm3.getDouble(0))) + "\n");

                    crm3.moveToPosition(1);

                    if (crd != null) {

                        for (i = 0; i < crd.getCount(); i++) {
                            crd.moveToPosition(i);
                            text.append(String.format("%-6s", ""));
                            text.append(String.format("%-15s", crd.getString(0)));
                            text.append(String.format("%10s",crd.getString(2)));
                            text.append(String.format("%17s", String.format("%."+currencyNOD+"f", crd.getDouble(1))) + "\n");
                        }

                        crd.close();
                    }

                    text.append(seperator);

                    if (XREQUEST == 1) {
                        text.append(String.format("%-42s", "Mode") +"\n");
                    } else {
                        text.append(String.format("%-40s","Party"));
                        text.append(String.format("%8s", "Mode") +"\n");
                    }

                    text.append(String.format("%-12s","DATE"));
                    text.append(String.format("%-21s","VchNo"));
                    text.append(String.format("%15s","Amount") + "\n");
                    text.append(seperator);

                    for (int x = 0; x < crm1.getCount(); x++) {

                        crm1.moveToPosition(x);

                        // With XREQUEST 1 the rows are already limited to one party, so only Mode
                        // fills the first line. Otherwise party (40 columns) and mode (8) share
                        // it. The second line holds date, voucher number and amount.
                        if (XREQUEST == 1) {
                            text.append(String.format("%-42s", crm1.getString(7).trim()) + "\n");
                        } else {
                            text.append(String.format("%-40s",crm1.getString(4).trim()));
                            text.append(String.format("%8s", crm1.getString(7).trim())+"\n");
                        }
                        text.append(String.format("%-12s", crm1.getString(2).trim()));
                        text.append(String.format("%-21s",crm1.getString(3).trim()));
                        text.append(String.format("%15s", String.format("%."+currencyNOD+"f",crm1.getDouble(5)))+"\n");
                    }

                    text.append(seperator);

                    this.esc.printText(text.toString());
                    text.delete(0, text.length());

                }

                crm1.close();
            }

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
