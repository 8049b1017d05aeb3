package com.velletec.pos.sale.printers.gprinter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;

public class GprinterActivity extends BaseActivity implements View.OnClickListener{

    private Cursor crCompany=null;
    private TextView tvMessage;

    private int ID;
    private Bitmap logoimg=null;
    private ApplicationPermissions permissions;

    private EscPrinterCommands.EscPrinter esc = null;

    /**
     * Decimal places for money; it builds the format "%.2f", so 12.5 prints as "12.50".
     */
    private int currencyNOD=2;

    /**
     * Appended as a whole row between sections. It carries no line break of its own, so any
     * divider text put here must end with "\n".
     */
    private String seperator="";

    // Prints the company header followed by the goods receive note / return lines.
    private boolean creatGRNGRVData(){
        // Returns true once the receipt has been queued on esc. Any exception gives false.
        boolean blnreturn = false;

        Cursor cr = null;
        Cursor crdet = null;

        StringBuilder sb = new StringBuilder();

        try {
            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            crdet = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{ String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // Needs crCompany to be open with at least one row. Reading a column from an
                    // invalid position throws, and the catch below turns that into a false return.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                    // The logo prints only when enabled, loaded and with a non-empty path.
                    // Otherwise one blank line is fed so the header still starts below the tear
                    // edge. A failed bitmap print is swallowed so the text receipt still prints.
                    if (dbUtils.isLogoPrintEnabled() && logoimg != null) {
                        if(dbUtils.getLogoPath().length()>0) {
                            try {
                                esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            esc.feedLines((byte) 1);
                        }
                    }else{
                        esc.feedLines((byte) 1);
                    }

                    esc.setFont(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.addNewLine();

                    esc.setFont(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.addNewLine();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.addNewLine();
                    }
                    if(crCompany.getString(6).trim().length()>0) {
                        esc.addText(crCompany.getString(6));
                        esc.addNewLine();
                    }
                    if(crCompany.getString(7).trim().length()>0) {
                        esc.addText("PIN " + crCompany.getString(7));
                        esc.addNewLine();
                    }
                    // Joins columns 16 and 18 with a comma, for example "A" and "B" give "A,B". A
                    // single non-blank value prints alone, and nothing prints when both are blank.
                    if(crCompany.getString(16).trim().length()>0 || crCompany.getString(18).trim().length() > 0){
                        String location="";
                        if(crCompany.getString(16).trim().length()>0){
                            location=crCompany.getString(16).trim();
                        }
                        if(crCompany.getString(18).trim().length()>0){
                            if(location.trim().length()>0){
                                location=location+","+crCompany.getString(18).trim();
                            }else{
                                location=crCompany.getString(18).trim();
                            }
                        }
                        if(location.trim().length() > 0){
                            esc.addText(location);
                            esc.addNewLine();
                        }
                    }

                    // Same joining rule as the location line, applied to columns 8 and 9.
                    if(crCompany.getString(8).trim().length()>0 || crCompany.getString(9).trim().length() > 0){
                        String contact="";
                        if(crCompany.getString(8).trim().length()>0){
                            contact=crCompany.getString(8).trim();
                        }
                        if(crCompany.getString(9).trim().length()>0){
                            if(contact.trim().length()>0){
                                contact=contact+","+crCompany.getString(9).trim();
                            }else{
                                contact=crCompany.getString(9).trim();
                            }
                        }
                        if(contact.trim().length() > 0){
                            esc.addText(contact);
                            esc.addNewLine();
                        }
                    }

                    if(crCompany.getString(10).trim().length()>0) {
                        esc.addText(crCompany.getString(10));
                        esc.addNewLine();
                    }

                    // Labelled "GSTIN " when gstTax is 1, otherwise "TRN ".
                    if(crCompany.getString(12).trim().length()>0) {
                        String title = "TRN ";
                        if(permissions.gstTax==1){
                            title="GSTIN ";
                        }
                        esc.addText(title + crCompany.getString(12));
                        esc.addNewLine();
                    }
                    // The excise number (column 39) is considered only when EXCS is 1.
                    if(permissions.EXCS==1) {
                        if(crCompany.getString(39).trim().length()>0){
                            esc.addText("EXCISE NO:" + crCompany.getString(39));
                            esc.addNewLine();
                        }
                    }
                    esc.addText("GRN/GRV");
                    esc.addNewLine();
                    sb.delete(0, sb.length());
                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                    sb.append(seperator);
                    sb.append("NO." + cr.getString(0) + "\n");
                    // DATE is left-justified and TIME right-justified in 21 columns each, giving a
                    // 42-column line. Values longer than 21 characters are not cut and push the
                    // line wider.
                    sb.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr.getString(3) + "\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crdet.getCount() + "\n");
                    sb.append(seperator);
                    // Header widths 4+26+7+5 = 42, the line width used throughout this receipt.
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-26s","ItemName"));
                    sb.append(String.format("%7s","Qty"));
                    sb.append(String.format("%5s","Unit")+"\n");

                    sb.append(seperator);

                    for (int i = 0; i < crdet.getCount(); i++) {
                        crdet.moveToPosition(i);
                        // Each item takes two 42-column lines: a 4-wide serial plus the name
                        // padded to 38, then 30 spaces with quantity (7) and unit (5). This puts
                        // them under the "Qty" and "Unit" headings, which are 4+26+7+5 = 42 wide.
                        sb.append(String.format("%-4s", (i + 1) + ""));
                        sb.append(String.format("%-38s", crdet.getString(1)) + "\n");
                        sb.append(String.format("%30s", ""));
                        // Quantity comes from the Qty column (index 2), not from eneteredQty.
                        sb.append(String.format("%7s", MRApplication.decimal.format(crdet.getDouble(2))));
                        sb.append(String.format("%5s", crdet.getString(4).trim()) + "\n");
                    }
                    sb.append(seperator);
                    esc.addText(sb.toString());
                    sb.delete(0, sb.length());
                    crdet.close();
                    if(dbUtils.isNarrationPrintEnabled()) {
                        if (cr.getString(4).trim().length() > 0) {
                            esc.addNewLine();
                            esc.addText("Narration : " + cr.getString(4).trim());
                        }
                    }
                    if(dbUtils.isPrintedOnEnabled()){
                        esc.addNewLine();
                        esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                // When the voucher id matches no row, nothing but the final feed is printed and
                // the method still returns true.
                cr.close();
            }
            esc.feedLines((byte) 1);
            blnreturn = true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            blnreturn = false;
        }
        return blnreturn;
    }

    // Prints the company header followed by one ledger statement voucher passed in the intent.
    private boolean creatLSDetailsData(){
        // Reads SERVERID, DATA and LNAME from the launching intent. Returns false on any
        // exception.
        boolean blnreturn = false;

        Cursor crdet = null;
        Cursor crldgrdet = null;
        int ServerID=0;
        LedgerStatementData LSD;
        String LName="";

        StringBuilder sb = new StringBuilder();

        try {
            // A missing SERVERID becomes 0, which selects detail rows whose ServerMID is 0.
            ServerID = getIntent().getIntExtra("SERVERID", 0);
            LSD = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            LName=getIntent().getStringExtra("LNAME");
            crdet = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{ String.valueOf(ServerID)});
            crldgrdet = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{ String.valueOf(ServerID)});

            // Without a DATA extra only one blank line is fed, and the method still returns true.
            if (LSD != null) {
                sb.delete(0, sb.length());
                crCompany.moveToPosition(0);

                esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                if (dbUtils.isLogoPrintEnabled() && logoimg != null) {
                    if (dbUtils.getLogoPath().length() > 0) {
                        try {
                            esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLines((byte) 1);
                    }
                }else {
                    esc.feedLines((byte) 1);
                }

                esc.setFont(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                esc.addText(crCompany.getString(3));
                esc.addNewLine();

                esc.setFont(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);

                if (crCompany.getString(4).trim().length() > 0) {
                    esc.addText(crCompany.getString(4));
                    esc.addNewLine();
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    esc.addText(crCompany.getString(5));
                    esc.addNewLine();
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    esc.addText(crCompany.getString(6));
                    esc.addNewLine();
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    esc.addText("PIN " + crCompany.getString(7));
                    esc.addNewLine();
                }
                if (crCompany.getString(16).trim().length() > 0 || crCompany.getString(18).trim().length() > 0) {
                    String location = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        location = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (location.trim().length() > 0) {
                            location = location + "," + crCompany.getString(18).trim();
                        } else {
                            location = crCompany.getString(18).trim();
                        }
                    }
                    if (location.trim().length() > 0) {
                        esc.addText(location);
                        esc.addNewLine();
                    }
                }
                if (crCompany.getString(8).trim().length() > 0 || crCompany.getString(9).trim().length() > 0) {
                    String contact = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        contact = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (contact.trim().length() > 0) {
                            contact = contact + "," + crCompany.getString(9).trim();
                        } else {
                            contact = crCompany.getString(9).trim();
                        }
                    }
                    if (contact.trim().length() > 0) {
                        esc.addText(contact);
                        esc.addNewLine();
                    }
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    esc.addText(crCompany.getString(10));
                    esc.addNewLine();
                }

                if (crCompany.getString(12).trim().length() > 0) {
                    String title = "TRN ";
                    if (permissions.gstTax == 1) {
                        title = "GSTIN ";
                    }
                    esc.addText(title + crCompany.getString(12));
                    esc.addNewLine();
                }

                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        esc.addText("EXCISE NO:" + crCompany.getString(39));
                        esc.addNewLine();
                    }
                }

                // The voucher type is printed in the title and also picks the table layout below,
                // so it must be non-null.
                sb.append("LEDGER STATEMENT(" + LSD.VchTypeMain + ")\n");
                esc.addText(sb.toString());
                esc.addNewLine();
                sb.delete(0, sb.length());

                esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                sb.append(seperator);
                sb.append(String.format("%-42s","VCH.NO : " + LSD.VchNo)+"\n");
                sb.append(String.format("%-42s","DATE : " + LSD.VchDate)+"\n");
                // LNAME must be present because it is trimmed here. A blank value just leaves out
                // the Customer line.
                if(LName.trim().length()>0){
                    sb.append(String.format("%-42s","Customer : "+LName)+"\n");
                }
                sb.append(seperator);
                esc.addText(sb.toString());
                sb.delete(0,sb.length());

                // Receipt, Payment and Journal print ledger Dr/Cr rows (20+14+14 = 48 columns).
                // Every other type prints item rows 48 columns wide.
                if(LSD.VchTypeMain.equals("Receipt") || LSD.VchTypeMain.equals("Payment") || LSD.VchTypeMain.equals("Journal")){
                    sb.append(String.format("%-20s","Ledger"));
                    sb.append(String.format("%14s","Dr"));
                    sb.append(String.format("%14s","Cr")+"\n");
                }else{
                    sb.append(String.format("%-48s","ItemName")+"\n");
                    sb.append(String.format("%-12s","Qty"));
                    sb.append(String.format("%14s","RATE"));
                    sb.append(String.format("%8s","DISC%"));
                    sb.append(String.format("%14s","TOTAL")+"\n");
                }


                sb.append(seperator);
                if(LSD.VchTypeMain.equals("Receipt") || LSD.VchTypeMain.equals("Payment") || LSD.VchTypeMain.equals("Journal")) {
                    for (int i = 0; i < crldgrdet.getCount(); i++) {
                        crldgrdet.moveToPosition(i);
                        sb.append(String.format("%-20s", crldgrdet.getString(0).trim()));
                        // Query columns are LedgerName, CrAmount, DrAmount, so index 2 fills the
                        // Dr column and index 1 the Cr column. Matching the header order needs
                        // this swap.
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crldgrdet.getDouble(2))));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crldgrdet.getDouble(1))) + "\n");
                    }
                    crldgrdet.close();
                    sb.append(seperator);
                }else {
                    double dblTotal = 0;
                    // Each item takes two lines: the name padded to 48, then Qty (12), RATE (14),
                    // DISC% (8) and TOTAL (14).
                    for (int i = 0; i < crdet.getCount(); i++) {
                        crdet.moveToPosition(i);
                        sb.append(String.format("%-48s", crdet.getString(1)) + "\n");
                        // Quantity uses Java's default double text with the unit appended, not
                        // currencyNOD. For example 2.0 and "KG" give "2.0KG".
                        sb.append(String.format("%-12s", crdet.getDouble(2) + crdet.getString(3)));
                        // Rate is rounded to currencyNOD places and RateUnit is appended. For
                        // example 12.5 and "/KG" give "12.50/KG".
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crdet.getDouble(4)) + crdet.getString(5)));
                        // The discount percent prints as a raw double, for example "5.0", padded
                        // to 8.
                        sb.append(String.format("%8s", crdet.getDouble(6)));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crdet.getDouble(7))) + "\n");
                        // Sub Total is the sum of the Amount column (index 7) over all item rows.
                        dblTotal = dblTotal + crdet.getDouble(7);
                    }
                    crdet.close();
                    sb.append(seperator);
                    // Summary lines are label (20) + ":" right-aligned in 10 + amount (18) = 48
                    // columns.
                    sb.append(String.format("%-20s", "Sub Total"));
                    sb.append(String.format("%10s", ":"));
                    sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", dblTotal)) + "\n");

                    for (int i = 0; i < crldgrdet.getCount(); i++) {
                        crldgrdet.moveToPosition(i);
                        sb.append(String.format("%-20s", crldgrdet.getString(0)));
                        sb.append(String.format("%10s", ":"));
                        // Each ledger line shows CrAmount unless it is exactly 0.0, in which case
                        // it shows DrAmount. For example Cr 0, Dr 15 gives "15.00".
                        sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (crldgrdet.getDouble(1) == 0.0) ? crldgrdet.getDouble(2) : crldgrdet.getDouble(1))) + "\n");
                    }

                    sb.append(String.format("%-20s", "Total"));
                    sb.append(String.format("%10s", ":"));
                    // The grand total comes from the voucher's own Cr or Dr amount, not from the
                    // Sub Total plus ledger lines. The printed figures need not add up to it.
                    sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (LSD.CrAmount == 0.0) ? LSD.DrAmount : LSD.CrAmount)) + "\n");
                    crldgrdet.close();
                }
                if(LSD.Narration.trim().length()>0){
                    sb.append("\n");
                    sb.append("Narration : "+LSD.Narration.trim()+"\n");
                }
                esc.addText(sb.toString());
                sb.delete(0,sb.length());
            }
            esc.feedLines((byte) 1);
            blnreturn = true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            blnreturn = false;
        }
        return blnreturn;
    }
}
