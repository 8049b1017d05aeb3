package com.velletec.pos.sale.printers.epson;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

public class PrinterEpsonTMP80Activity extends BaseActivity implements
        ReceiveListener,View.OnClickListener{

    private TextView tvMessage;
    public static Printer mPrinter = null;

    private ApplicationPermissions permissions;
    private int ID;
    private String seperator = "";
    private Cursor crCompany = null;

    private int currencyNOD = 2;

    /**
     * Queues a stock report into mPrinter. It reads the intent extras ISGODOWN (default true),
     * ISGODOWNSUMMARY (default true), AVAILABLESTOCK (default false) and FILTER. It returns true
     * even when no item matches, in which case only the alignment is queued. Any exception is
     * shown in tvMessage and gives false.
     */
    private boolean creatStockItemData() {
        StringBuilder textData = new StringBuilder();
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN",true);
            boolean isGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY",true);
            boolean availableStockOnly = getIntent().getBooleanExtra("AVAILABLESTOCK",false);
            // FILTER must be supplied. It is wrapped as %FILTER% to match anywhere in the item
            // name or code.
            String filter = getIntent().getStringExtra("FILTER");

            String stkField = "ifnull(ims.CLQty,0)";
            String stkWhere = "";
            String stockValue = "ifnull(im.ClosingRate,0)";

            String sqlQuerys;

            // Rows whose closing quantity is not above zero are dropped when dbUtils.L1() is false
            // or AVAILABLESTOCK is set.
            if(!dbUtils.L1() || availableStockOnly)
                stkWhere = " and ims.CLQty>0 ";
            // A non-godown report reads MLSTKQty instead of CLQty. The positive-stock filter is
            // then decided again using M1() in place of L1(), so it replaces the earlier filter
            // rather than adding to it.
            if (!isGodown) {
                stkField = "ifnull(ims.MLSTKQty,0)";
                if (!dbUtils.M1() || availableStockOnly)
                    stkWhere = " and ims.MLSTKQty>0 ";
            }
            // When J2() holds, the rate is LocalLed if positive, else SalesRate. Otherwise it is
            // ClosingRate.
            if(dbUtils.J2())
                stockValue = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";

            // Later reads depend on these column positions: 2 ItemName, 3 Unit, 4 OpeningQty, 5
            // STINQty, 6 SQty, 7 SRQty, 8 STOUT, 9 stkField, 10 DQty, 11 MUNOD, 12 stockValue.
            // Keep them in step with any change to the SELECT list.
            sqlQuerys = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0)"
                    + ",ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+stkField+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)"
                    +","+stockValue
                    + " FROM ItemMaster im "
                    + "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + stkWhere + " "
                    + " ORDER BY im.ItemName";

            // Parameters must follow the placeholder order: godown, company, name pattern, code
            // pattern. The godown test sits in the ON clause, so items with no stock row still
            // appear with quantities of 0 unless stkWhere removes them.
            Cursor imCursor = MRApplication.db.rawQuery(sqlQuerys, new String[]{dbUtils.C0(),dbUtils.T(),"%"+filter+"%","%"+filter+"%" });

            // The total reuses the same joins, filter and parameters, so it values exactly the
            // rows listed. For example, 3 units at 12.50 plus 2 units at 4.00 prints 45.50 when
            // currencyNOD is 2.
            sqlQuerys = "SELECT SUM("+stkField+"*"+stockValue+")"
                    + " FROM ItemMaster im "
                    + "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + stkWhere + " "
                    + " ORDER BY im.ItemName";

            Cursor cur_Summary = MRApplication.db.rawQuery(sqlQuerys, new String[]{dbUtils.C0(),dbUtils.T(),"%"+filter+"%","%"+filter+"%" });

            if (imCursor != null) {
                if (imCursor.getCount() > 0) {
                    //PRINT HEADER

                    textData.delete(0, textData.length());

                    // crCompany must be open with at least one row, and its first row supplies the
                    // header. A null in any column read below throws on trim(), and the whole job
                    // then returns false.
                    crCompany.moveToPosition(0);

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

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
                        textData.append("PIN "+crCompany.getString(7) + "\n");
                    }
                    // Columns 16 and 18 share one line joined by a comma, for example "A" and "B"
                    // give "A,B". Either one prints alone if the other is blank, and the line is
                    // skipped if both are blank.
                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if(address.trim().length() > 0)
                            address = address + ","+crCompany.getString(18).trim();
                        else
                            address = crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0)
                        textData.append(address + "\n");

                    // Columns 8 and 9 are joined by the same rule.
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if(address.trim().length() > 0)
                            address = address + ","+crCompany.getString(9).trim();
                        else
                            address = crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0)
                        textData.append(address + "\n");

                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label on column 12 depends on permissions.gstTax: 1 gives "GSTIN ",
                        // anything else gives "TRN ".
                        textData.append((permissions.gstTax == 1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    }
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        textData.append("EXCISE NO :"+crCompany.getString(39).trim()+"\n");

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("ITEM REPORT"+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);

                    textData.append("Godown : "+(isGodown?dbUtils.C0():"Main Location") + "\n");

                    // Lines are laid out for 48 columns. Here the header is 5+35+8, the detail
                    // rows 6×8 and the valued row 8+12+12+16.
                    textData.append(String.format("%-48s","DATE TIME : "+dbUtils.d0()) + "\n");

                    if(filter.trim().length()>0)
                        textData.append("Contains : "+filter + "\n");

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(String.format("%-5s","Sln"));
                    textData.append(String.format("%-35s","ItemName"));
                    textData.append(String.format("%8s","Unit")+"\n");

                    // The per-movement columns print only for a godown report that is not a
                    // summary. Otherwise each item shows just its closing stock, right-aligned.
                    if (isGodown && !isGodownSummary) {
                        textData.append(String.format("%8s", "O.STK"));
                        textData.append(String.format("%8s", "S.IN"));
                        textData.append(String.format("%8s", "S.OUT"));
                        textData.append(String.format("%8s", "SALES"));
                        textData.append(String.format("%8s", "S.RT"));
                        textData.append(String.format("%8s", "D.STK")+"\n");
                        // With W0() the closing-stock line also carries rate and value. The
                        // headers here must match the detail rows built in the loop.
                        if(dbUtils.W0()) {
                            textData.append(String.format("%8s", ""));
                            textData.append(String.format("%12s", "C.STK"));
                            textData.append(String.format("%12s", "RATE"));
                            textData.append(String.format("%16s", "C.VALUE")+"\n");
                        }
                        else
                            textData.append(String.format("%48s", "C.STK")+"\n");
                    }
                    else
                    {
                        textData.append(String.format("%48s", "C.STK")+"\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    for (int k = 0; k < imCursor.getCount(); k++) {
                        imCursor.moveToPosition(k);

                        textData.append(String.format("%-5s",(""+(k+1))));
                        textData.append(String.format("%-35s",imCursor.getString(2)));
                        textData.append(String.format("%8s",imCursor.getString(3))+"\n");

                        if (isGodown && !isGodownSummary) {
                            // Quantity decimals come from each item's MUNOD, or 3 when null, so
                            // 2.5 prints as "2.500". %8s only pads, so a wider number pushes the
                            // rest of the row right.
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(4))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(5))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(7))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(6))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(8))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(10)))+"\n");
                            if(dbUtils.W0()) {
                                textData.append(String.format("%8s",""));
                                textData.append(String.format("%12s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(9))));
                                textData.append(String.format("%12s", String.format("%." + currencyNOD + "f", imCursor.getDouble(12))));
                                // The value is the unrounded quantity times the unrounded rate,
                                // e.g. 4 × 12.50 = "50.00". It can therefore differ in the last
                                // digit from multiplying the printed figures.
                                textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", (imCursor.getDouble(9) * imCursor.getDouble(12))))+"\n");
                                textData.append(seperator);
                            }
                            else
                            {
                                textData.append(String.format("%48s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(9)))+"\n");
                                textData.append(seperator);
                            }
                        } else {
                            textData.append(String.format("%48s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(9)))+"\n");
                            textData.append(seperator);
                        }
                    }
                    // The total prints only with W0(), matching the value column. The SUM query
                    // always returns exactly one row.
                    if (dbUtils.W0()) {
                        cur_Summary.moveToPosition(0);

                        textData.append(String.format("%-10s", "Total"));
                        textData.append(String.format("%38s", String.format("%." + currencyNOD + "f", cur_Summary.getDouble(0)))+"\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    imCursor.close();
                }
                imCursor.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Queues a stock request voucher selected by ID within the current company. It returns true
     * even when no voucher matches, and false with the message in tvMessage on any exception.
     */
    private boolean creatStockRequestData()
    {
        StringBuilder textData = new StringBuilder();
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            // SQLite formats the date as dd-mm-yyyy and the time as HH:MM, so both columns are
            // read as plain strings.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                    " where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});

            // Detail lines are matched on MID alone. The company check applies only to the master
            // row.
            Cursor imCursor = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails " +
                    " where MID=?",new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    //PRINT HEADER

                    textData.delete(0, textData.length());

                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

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
                        textData.append("PIN "+crCompany.getString(7) + "\n");
                    }
                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if(address.trim().length() > 0)
                            address = address + ","+crCompany.getString(18).trim();
                        else
                            address = crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0)
                        textData.append(address + "\n");

                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if(address.trim().length() > 0)
                            address = address + ","+crCompany.getString(9).trim();
                        else
                            address = crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0)
                        textData.append(address + "\n");

                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        textData.append((permissions.gstTax == 1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    }
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        textData.append("EXCISE NO :"+crCompany.getString(39).trim()+"\n");

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("STOCK REQUEST"+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);

                    textData.append("NO."+cr.getString(0)+"\n");

                    // The date and time fields use 21 characters each, date left and time right,
                    // 42 in all.
                    textData.append(String.format("%-21s",("DATE "+cr.getString(1))));
                    textData.append(String.format("%21s","TIME "+cr.getString(2))+"\n");

                    textData.append(seperator);

                    textData.append(String.format("%-10s","Godwon : "));
                    textData.append(cr.getString(3)+"\n");
                    textData.append(String.format("%-15s","No Of Items : "));
                    // The item count is the number of detail rows, not the sum of their
                    // quantities.
                    textData.append(imCursor.getCount()+"\n");

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    // The heading widths 4+30+9+5 add up to the 48-column line.
                    textData.append(String.format("%-4s","Sln"));
                    textData.append(String.format("%-30s","ItemName"));
                    textData.append(String.format("%9s","Qty"));
                    textData.append(String.format("%5s","Unit")+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    for (int k = 0; k < imCursor.getCount(); k++) {
                        imCursor.moveToPosition(k);
                        // Each item takes two lines. The first holds the number and the name
                        // padded to 44, giving 4+44=48. The second has 34 blanks and then the
                        // quantity and unit, so they sit under the Qty and Unit headings.
                        textData.append(String.format("%-4s",(""+(k + 1))));
                        textData.append(String.format("%-44s",imCursor.getString(1))+"\n");
                        textData.append(String.format("%34s",""));
                        textData.append(String.format("%9s",MRApplication.decimal.format(imCursor.getDouble(2))));

                        textData.append(String.format("%5s",imCursor.getString(4).trim())+"\n");
                    }

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    imCursor.close();

                    // The narration prints only when K1() holds and column 4 is not blank after
                    // trimming.
                    if(dbUtils.K1() && cr.getString(4).trim().length()>0)
                    {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : "+cr.getString(4).trim());
                    }

                    // With e2() a print timestamp is added, taken from the device clock at the
                    // time the job is built.
                    if(dbUtils.e2())
                    {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                cr.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
