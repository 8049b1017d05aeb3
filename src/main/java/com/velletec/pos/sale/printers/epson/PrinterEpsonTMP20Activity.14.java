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
import java.util.Calendar;

public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener {

    private TextView tvMessage;
    private String seperator = "";
    /**
     * Shared by all instances; it must be set before either builder runs.
     */
    public static Printer mPrinter;
    private Cursor crCompany = null;
    /**
     * Decimal places for money amounts on the item report.
     */
    private int currencyNOD=2;
    private Bitmap logoimg = null;
    private int ID;
    private ApplicationPermissions permissions;


    /**
     * Appends the item stock report to mPrinter's buffer without sending it. Returns true even
     * when no item matches, in which case only the opening feed line is added. Returns false after
     * showing the exception text in tvMessage, which also covers a null mPrinter or crCompany.
     */
    private boolean creatStockItemData() {
        String FilterItem;
        boolean ISGODOWN, IsGodownSummary,AVAILABLESTOCK;
        StringBuilder textData = new StringBuilder();
        double TotalCV = 0.0d;
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);

            ISGODOWN = getIntent().getBooleanExtra("ISGODOWN", true);
            IsGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            AVAILABLESTOCK = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            FilterItem = getIntent().getStringExtra("FILTER");
            Cursor crItem;
            Cursor crTotal;
            String SQL = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit," +
                    "ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0)," +
                    "ifnull(ims.STOUT,0),[CSQTY],ifnull(ims.DQty,0),ifnull(im.MUNOD,3),[CV]" +
                    " FROM ItemMaster im " +
                    "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  ";

            String whereCond = " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? )_COND_AVL_ ";
            String ORDERBY = " ORDER BY im.ItemName";

            String CQty = "ifnull(ims.CLQty,0)";
            // With the godown filter in the ON clause, items with no stock row still appear with
            // zero quantities. Adding "ims.CLQty>0" drops them, because a NULL quantity is never
            // greater than 0. This filter is left out only when L1() is set and available stock
            // was not requested.
            String CondAvail = (BaseActivity.dbUtils.L1()&&!AVAILABLESTOCK) ? "" : " and ims.CLQty>0 ";
            if (!ISGODOWN) {
                // Outside godown mode the quantity comes from MLSTKQty instead of CLQty.
                CQty = "ifnull(ims.MLSTKQty,0)";
                // otherwise the condition chosen for the godown stock is kept
                if (!BaseActivity.dbUtils.M1() || AVAILABLESTOCK) {
                    CondAvail = " and ims.MLSTKQty>0 ";
                }
            }
            String CV = "ifnull(im.ClosingRate,0)";
            if (BaseActivity.dbUtils.J2()) {
                // The rate is LocalLed when it is positive, otherwise SalesRate. Without J2() the
                // item's ClosingRate is used.
                CV = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            SQL = SQL.replace("[CSQTY]", CQty);
            SQL = SQL.replace("[CV]", CV);
            whereCond = whereCond.replace("_COND_AVL_", CondAvail);
            // Bind values must follow the placeholder order: the godown in the JOIN comes first,
            // then the company, then the two LIKE patterns. An empty FILTER gives "%%" and matches
            // every item.
            crItem = MRApplication.db.rawQuery(SQL + whereCond + ORDERBY,
                    new String[]{BaseActivity.dbUtils.C0(), BaseActivity.dbUtils.T(),
                            "%" + FilterItem + "%", "%" + FilterItem + "%"});

            // Reuses whereCond after _COND_AVL_ has been replaced, and the same CQty and CV
            // expressions. The total therefore covers exactly the rows listed, priced the same
            // way. It needs the same argument order.
            crTotal = MRApplication.db.rawQuery("SELECT " +
                            "SUM(" + CQty + "*" + CV + ")" +
                            " FROM ItemMaster im " +
                            "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  " +
                            whereCond + ORDERBY,
                    new String[]{BaseActivity.dbUtils.C0(), BaseActivity.dbUtils.T(),
                            "%" + FilterItem + "%", "%" + FilterItem + "%"});

            if (crItem != null) {
                if (crItem.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // Only the first company row is used. The columns read here are trimmed
                    // without null checks, so a NULL value ends the report through the catch
                    // below.
                    crCompany.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // The logo needs D1(), a loaded bitmap and a non-empty O(). An image error is
                    // only logged, so the text still prints.
                    if (BaseActivity.dbUtils.D1() && logoimg != null) {
                        if (BaseActivity.dbUtils.O().length() > 0) {
                            try {
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(),
                                        1, 0, 0, -2.0, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The company name prints at double size and emphasized; size returns to 1x1
                    // before the address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");

                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                        textData.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        textData.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        textData.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        textData.append("PIN " + crCompany.getString(7) + "\n");//Add Pin

                    String AddressInfo;

                    AddressInfo = (crCompany.getString(16).trim().length() > 0) ? crCompany.getString(16).trim() : "";
                    // Joins the two parts with a comma when both are present: "A" and "B" give
                    // "A,B". If one part is empty, only the other is used.
                    AddressInfo = (crCompany.getString(18).trim().length() > 0) ? ((AddressInfo.trim().length() > 0) ? AddressInfo + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim()) : AddressInfo;
                    if (AddressInfo.trim().length() > 0)
                        textData.append(AddressInfo + "\n");

                    AddressInfo = (crCompany.getString(8).trim().length() > 0) ? crCompany.getString(8).trim() : "";
                    AddressInfo = (crCompany.getString(9).trim().length() > 0) ? ((AddressInfo.trim().length() > 0) ? AddressInfo + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim()) : AddressInfo;
                    if (AddressInfo.trim().length() > 0)
                        textData.append(AddressInfo + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        // A gstTax of 1 labels the tax number GSTIN; any other value labels it
                        // TRN.
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");//Add Excise number
                    }

                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    textData.append("ITEM REPORT" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);
                    // In godown mode the printed godown is the same C0() value bound in the JOIN.
                    textData.append("Godown : " + ((ISGODOWN) ? BaseActivity.dbUtils.C0() : "Main Location") + "\n");
                    // Padded to the full 42-column width.
                    textData.append(String.format("%-42s", "DATE TIME : " + BaseActivity.dbUtils.d0()) + "\n");
                    if (FilterItem.trim().length() > 0)
                        textData.append("Contains : " + FilterItem + "\n");

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    // Each printed line is 42 columns: 4 + 30 + 8 here, 6 x 7 for the movement
                    // row, and 8 + 10 + 10 + 14 for the value row. %-30s pads but never truncates,
                    // so a longer name shifts the unit to the right.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-30s", "ItemName"));
                    textData.append(String.format("%8s", "Unit")+"\n");

                    if (ISGODOWN && !IsGodownSummary) {
                        textData.append(String.format("%7s", "O.STK"));
                        textData.append(String.format("%7s", "S.IN"));
                        textData.append(String.format("%7s", "S.OUT"));
                        textData.append(String.format("%7s", "SALES"));
                        textData.append(String.format("%7s", "S.RT"));
                        textData.append(String.format("%7s", "D.STK") + "\n");
                        if (BaseActivity.dbUtils.W0()) {
                            textData.append(String.format("%8s",""));
                            textData.append(String.format("%10s", "C.STK"));
                            textData.append(String.format("%10s", "RATE"));
                            textData.append(String.format("%14s", "CL.Value") + "\n");
                        } else {
                            textData.append(String.format("%42s", "C.STK") + "\n");
                        }
                    } else {
                        textData.append(String.format("%42s", "C.STK") + "\n");
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    // i is advanced inside the moveToPosition call, so afterwards it is already
                    // the 1-based serial: position 0 prints as "1".
                    for (int i = 0; i < crItem.getCount(); ) {
                        crItem.moveToPosition(i++);
                        textData.append(String.format("%-4s", "" + (i)));
                        textData.append(String.format("%-30s", crItem.getString(2)));
                        textData.append(String.format("%8s", crItem.getString(3))+"\n");
                        if (ISGODOWN && !IsGodownSummary) {
                            // Indices follow the SELECT list. 4 to 8 and 10 are movement
                            // quantities, 9 is the closing quantity from [CSQTY], 11 is the item's
                            // decimal count (3 when MUNOD is null) and 12 is the rate from [CV].
                            // With 3 decimals, 2.5 prints as "  2.500". Wider values are not cut
                            // and push the row past 42 columns.
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(4))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(5))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(7))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(6))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(8))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(10))) + "\n");
                            if (BaseActivity.dbUtils.W0()) {

                                // Closing value of this row only, for example 4 x 12.5 = 50.00
                                // with two currency decimals. Only the rate and the value use
                                // currencyNOD; quantities keep the item's own decimals.
                                TotalCV = (crItem.getDouble(9) * crItem.getDouble(12));
                                textData.append(String.format("%8s", ""));
                                textData.append(String.format("%10s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(9))));
                                textData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crItem.getDouble(12))));
                                textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", TotalCV)) + "\n");
                                textData.append(seperator);

                            } else {
                                textData.append(String.format("%42s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(9))) + "\n");
                                textData.append(seperator);
                            }
                        } else {
                            textData.append(String.format("%42s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(9))) + "\n");
                            textData.append(seperator);
                        }

                    }

                    if (BaseActivity.dbUtils.W0()) {
                        crTotal.moveToPosition(0);
                        textData.append(String.format("%-10s", "Total"));
                        // This total comes from the SQL sum, not from the rounded figures printed
                        // per row, so it can differ slightly from adding them up. It is printed
                        // whenever W0() is set, including summary layouts that show no per-row
                        // value.
                        textData.append(String.format("%32s", String.format("%." + (currencyNOD) + "f", crTotal.getDouble(0))) + "\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crItem.close();
                }
                crItem.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Appends the stock request whose master _id is ID to mPrinter's buffer. The master is matched
     * on company T(); details are matched on MID alone. Nothing beyond the alignment is added when
     * no master row exists. Any exception is shown in tvMessage and returns false.
     */
    private boolean creatStockRequestData() {
        StringBuilder textData = new StringBuilder();
        Cursor crStockRequestMaster;
        Cursor crStockRequestDetails;
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            crStockRequestMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), BaseActivity.dbUtils.T()});
            crStockRequestDetails = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?",
                    new String[]{String.valueOf(ID)});

            if (crStockRequestMaster != null) {
                if (crStockRequestMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    crStockRequestMaster.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    if (BaseActivity.dbUtils.D1() && logoimg != null) {
                        if (BaseActivity.dbUtils.O().length() > 0) {
                            try {
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(),
                                        1, 0, 0, -2.0, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");

                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                        textData.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        textData.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        textData.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        textData.append("PIN " + crCompany.getString(7) + "\n");//Add Pin

                    String AddressInfo;

                    AddressInfo = (crCompany.getString(16).trim().length() > 0) ? crCompany.getString(16).trim() : "";
                    AddressInfo = (crCompany.getString(18).trim().length() > 0) ? ((AddressInfo.trim().length() > 0) ? AddressInfo + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim()) : AddressInfo;
                    if (AddressInfo.trim().length() > 0)
                        textData.append(AddressInfo + "\n");

                    AddressInfo = (crCompany.getString(8).trim().length() > 0) ? crCompany.getString(8).trim() : "";
                    AddressInfo = (crCompany.getString(9).trim().length() > 0) ? ((AddressInfo.trim().length() > 0) ? AddressInfo + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim()) : AddressInfo;
                    if (AddressInfo.trim().length() > 0)
                        textData.append(AddressInfo + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");//Add Excise number
                    }

                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    textData.append("STOCK REQUEST" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);
                    textData.append("NO." + crStockRequestMaster.getString(0) + "\n");
                    // DATE is left-aligned and TIME right-aligned in 21 columns each, filling the
                    // 42-column line. The query formats them as day-month-year and 24-hour
                    // hours:minutes.
                    textData.append(String.format("%-21s", "DATE " + crStockRequestMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crStockRequestMaster.getString(2)) + "\n");

                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Godwon : "));
                    textData.append(crStockRequestMaster.getString(3) + "\n");
                    textData.append(String.format("%-15s", "No Of Items : "));
                    // The item count is the number of detail rows, not a sum of quantities.
                    textData.append(crStockRequestDetails.getCount() + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-26s", "ItemName"));
                    textData.append(String.format("%7s", "Qty"));
                    textData.append(String.format("%5s", "Unit")+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // Each item takes two lines: the serial and name, then the quantity and unit
                    // under the Qty and Unit headers (30 + 7 + 5 columns).
                    for (int i = 0; i < crStockRequestDetails.getCount(); ) {
                        crStockRequestDetails.moveToPosition(i++);
                        textData.append(String.format("%-4s", "" + (i)));
                        textData.append(String.format("%-38s", crStockRequestDetails.getString(1)) + "\n");
                        textData.append(String.format("%30s",""));
                        // The quantity uses the shared MRApplication.decimal format, not a
                        // per-item decimal count.
                        textData.append(String.format("%7s", MRApplication.decimal.format(crStockRequestDetails.getDouble(2))));
                        textData.append(String.format("%5s", crStockRequestDetails.getString(4).trim())+"\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crStockRequestDetails.close();

                    // The narration prints only with K1() and non-empty text; no newline follows
                    // it.
                    if (BaseActivity.dbUtils.K1() && crStockRequestMaster.getString(4).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crStockRequestMaster.getString(4).trim());//Add Narration
                    }
                    // The print timestamp is added only when e2() is set.
                    if (BaseActivity.dbUtils.e2()) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crStockRequestMaster.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
