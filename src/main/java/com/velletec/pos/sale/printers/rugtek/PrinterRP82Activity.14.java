package com.velletec.pos.sale.printers.rugtek;

import android.database.Cursor;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Builds plain-text reports for printing. headingstr receives the company heading and forcheck the
 * body. Errors are written to tvMessage.
 */
public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {
    private int ID;
    private Cursor crCompany = null;
    /**
     * This is the number of decimals for the currency total only.
     */
    private int currencyNOD = 2;
    private StringBuilder headingstr = new StringBuilder();
    private StringBuilder forcheck = new StringBuilder();
    /**
     * The separator starts empty; whatever it holds is appended between blocks.
     */
    private String seperator = "";
    private TextView tvMessage;

    private boolean creatStockItemData() {
        int i2;
        String addressStr;
        StringBuilder printStr = new StringBuilder();
        try {
            Cursor crItem;
            Cursor crTotal;
            String whereRate;
            // Defaults apply when an extra is absent: godown mode and summary layout on,
            // AVAILABLESTOCK off.
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean closingStk = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean withZeroStk = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String fiterChar = getIntent().getStringExtra("FILTER");

            /*--- where condition ---*/
            String rate = "ifnull(im.ClosingRate,0)";
            // The positive closing-quantity filter is dropped only when L1() holds and
            // AVAILABLESTOCK is false. A true AVAILABLESTOCK always keeps it.
            if (dbUtils.L1() && !withZeroStk) {
                whereRate = "";
            } else {
                // This test runs on the LEFT JOIN result. An item with no matching ItemMasterStock
                // row has a NULL quantity, and NULL>0 is not true, so such items drop out whenever
                // the filter applies.
                whereRate = " and ims.CLQty>0 ";
            }

            String stockQty = "ifnull(ims.CLQty,0)";
            // Outside godown mode the quantity column becomes MLSTKQty. It feeds both the C.STK
            // figure and the total.
            if (!isGodown) {
                stockQty = "ifnull(ims.MLSTKQty,0)";
                // otherwise the godown condition chosen above is kept
                if (!dbUtils.M1() || withZeroStk) {
                    whereRate = " and ims.MLSTKQty>0 ";
                }
            }

            String SALESRATE1 = rate;
            if (dbUtils.J2()) {
                // When J2() holds, the rate is LocalLed if it is above 0, else SalesRate. For
                // example, LocalLed 0 and SalesRate 40 give 40. Otherwise ClosingRate is used,
                // with NULL read as 0.
                SALESRATE1 = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0)" +
                        " ELSE ifnull(im.SalesRate,0) END ";
            }

            // Result columns are read by position below: 2 ItemName, 4 OpeningQty, 5 STINQty, 6
            // SQty, 7 SRQty, 8 STOUT, 9 the chosen stock quantity, 10 DQty, 11 MUNOD (3 when NULL)
            // and 12 the rate. Adding or reordering a column shifts every getDouble/getInt index
            // in the loop.
            String qry = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit," +
                    "ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0)," +
                    "ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"
                    + stockQty + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"
                    + SALESRATE1 + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID " +
                    "AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? " +
                    "AND im.UpdateStatus=0 AND ( im.ItemName like ? " +
                    "OR im.ItemCode like ? ) "
                    + whereRate + "  ORDER BY im.ItemName";


            // Bind order follows the placeholders: the godown in the ON clause comes first, then
            // CompanyId, then the same pattern twice for name and code. A null FILTER extra still
            // binds, as "%null%".
            crItem = MRApplication.db.rawQuery(qry,
                    new String[]{dbUtils.C0(), dbUtils.T(), "%" + fiterChar + "%", "%" + fiterChar + "%"});
            // The total repeats the item query's join, bind order and filters, so it sums stock
            // times rate over exactly the rows listed. The stock and rate expressions must stay in
            // step with the item query.
            crTotal = MRApplication.db.rawQuery("SELECT SUM(" + stockQty + "*" + SALESRATE1 + ") FROM ItemMaster im LEFT JOIN ItemMasterStock " +
                            "ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  " +
                            "WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + whereRate + "  ORDER BY im.ItemName",
                    new String[]{dbUtils.C0(), dbUtils.T(), "%" + fiterChar + "%", "%" + fiterChar + "%"});
            if (crItem != null) {
                if (crItem.getCount() > 0) {
                    String pinIfo;
                    printStr.delete(0, printStr.length());
                    // crCompany must already be set and hold at least 40 columns, since index 39
                    // is read. Any NULL among the columns that are trimmed throws, and the catch
                    // reports it.
                    this.crCompany.moveToPosition(0);

                    /*--- Company details --- */
                    printStr.append(this.crCompany.getString(3) + "\n");
                    if (this.crCompany.getString(4).trim().length() > 0) {
                        printStr.append(this.crCompany.getString(4) + "\n");
                    }
                    if (this.crCompany.getString(5).trim().length() > 0) {
                        printStr.append(this.crCompany.getString(5) + "\n");
                    }
                    if (this.crCompany.getString(6).trim().length() > 0) {
                        printStr.append(this.crCompany.getString(6) + "\n");
                    }
                    if (this.crCompany.getString(7).trim().length() > 0) {
                        printStr.append("PIN " + this.crCompany.getString(7) + "\n");
                    }

                    // Columns 16 and 18 share one line, joined by a comma when both are present.
                    // For example, "A" and "B" give "A,B", and only "B" gives "B". A line is
                    // printed only if the result is non-blank.
                    if (this.crCompany.getString(16).trim().length() > 0) {
                        pinIfo = this.crCompany.getString(16).trim();
                    } else {
                        pinIfo = "";
                    }
                    if (this.crCompany.getString(18).trim().length() > 0) {
                        if (pinIfo.trim().length() > 0) {
                            pinIfo = pinIfo + ",";
                            pinIfo = pinIfo + this.crCompany.getString(18).trim();
                        } else {
                            pinIfo = this.crCompany.getString(18).trim();
                        }
                    }
                    if (pinIfo.trim().length() > 0) {
                        printStr.append(pinIfo + "\n");
                    }
                    // Columns 8 and 9 are joined the same way as 16 and 18.
                    if (this.crCompany.getString(8).trim().length() > 0) {
                        addressStr = this.crCompany.getString(8).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(9).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(9).trim();
                        } else {
                            addressStr = this.crCompany.getString(9).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        printStr.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(10).trim().length() > 0) {

                        printStr.append(this.crCompany.getString(10).trim() + "\n");
                    }
                    // The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
                    if (this.crCompany.getString(12).trim().length() > 0) {
                        String str;
                        StringBuilder stringBuilder = new StringBuilder();
                        if (permissions.gstTax == 1) {
                            str = "GSTIN ";
                        } else {
                            str = "TRN ";
                        }
                        stringBuilder = stringBuilder.append(str);
                        stringBuilder = stringBuilder.append(this.crCompany.getString(12).trim());
                        stringBuilder.append("\n");
                        printStr.append(stringBuilder.toString());
                    }
                    // The excise number prints only when EXCS is 1 and column 39 is non-blank.
                    if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                        printStr.append("EXCISE NO: " + this.crCompany.getString(39).trim() + "\n");
                    }


                    printStr.append("\n");
                    printStr.append("ITEM REPORT\n");
                    // The company block goes to headingstr and the rest to forcheck. printStr is
                    // emptied in between so the block is not printed twice. Both fields are
                    // appended to and never cleared here, so a second call adds to the earlier
                    // text.
                    this.headingstr.append(printStr);
                    printStr.delete(0, printStr.length());
                    printStr.append(this.seperator);
                    // Godown mode prints the same value that is bound to the godown placeholder.
                    // Otherwise the label is fixed.
                    String godown = "Main Location";
                    if (isGodown) {
                        godown = dbUtils.C0();
                    }
                    printStr.append("Godown : " + godown + "\n");
                    printStr.append(String.format("%-57s", new Object[]{"DATE TIME : " + dbUtils.d0()}) + "\n");
                    // The filter line appears only for a non-blank filter. An empty filter binds
                    // "%%", which matches every non-NULL name.
                    if (fiterChar.trim().length() > 0) {
                        printStr.append("Contains : " + fiterChar + "\n");
                    }
                    printStr.append(this.seperator);
                    // Every heading and detail row adds up to 57 characters (5+52; 14+14+14+15;
                    // 12+14+14+17), the same width as the DATE TIME line above. Widths must be
                    // changed together.
                    printStr.append(String.format("%-5s", new Object[]{"Sln"}));
                    printStr.append(String.format("%-52s", new Object[]{"ItemName"}) + "\n");
                    // Outside godown mode, or with the summary flag set, the report shows closing
                    // stock only. Otherwise each item takes two lines of movement figures.
                    if (!isGodown || closingStk) {
                        printStr.append(String.format("%57s", new Object[]{"C.STK"}) + "\n");
                    } else {
                        printStr.append(String.format("%14s", new Object[]{"O.STK"}));
                        printStr.append(String.format("%14s", new Object[]{"S.IN"}));
                        printStr.append(String.format("%14s", new Object[]{"S.OUT"}));
                        printStr.append(String.format("%15s", new Object[]{"SALES"}) + "\n");
                        printStr.append(String.format("%12s", new Object[]{""}));
                        printStr.append(String.format("%14s", new Object[]{"S.RT"}));
                        printStr.append(String.format("%14s", new Object[]{"D.RT"}));
                        printStr.append(String.format("%17s", new Object[]{"C.STK"}) + "\n");
                    }
                    printStr.append(this.seperator);
                    i2 = 0;
                    while (i2 < crItem.getCount()) {
                        crItem.moveToPosition(i2);
                        // Serial numbers start at 1.
                        String slno = i2 + 1 + "";
                        printStr.append(String.format("%-5s", new Object[]{slno}));
                        printStr.append(String.format("%-52s", new Object[]{crItem.getString(2)}) + "\n");
                        if (!isGodown || closingStk) {
                            // The quantity precision comes from column 11 for each item. For
                            // example, MUNOD 2 and 12.5 give "12.50", right-aligned to column 57.
                            printStr.append(String.format("%57s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(9))})}) + "\n");
                            printStr.append(this.seperator);
                        } else {
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(4))})}));
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(5))})}));
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(7))})}));
                            printStr.append(String.format("%15s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(6))})}) + "\n");
                            printStr.append(String.format("%12s", new Object[]{""}));
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(8))})}));
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(10))})}));
                            printStr.append(String.format("%15s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(9))})}) + "\n");
                            printStr.append(this.seperator);
                        }
                        i2++;
                    }
                    // The total line is printed only when W0() holds.
                    if (dbUtils.W0()) {
                        crTotal.moveToPosition(0);
                        printStr.append(String.format("%-10s", new Object[]{"Total"}));
                        StringBuilder stringBuilder2 = printStr;
                        // The total uses currencyNOD decimals rather than the item precision. For
                        // example, 1234.5 prints as "1234.50".
                        stringBuilder2.append(String.format("%32s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crTotal.getDouble(0))})}) + "\n");

                    }
                }
                // An empty result appends nothing to either buffer, yet the method still returns
                // true.
                crItem.close();
            }
            this.forcheck.append(printStr);
            printStr.delete(0, printStr.length());
            return true;
        } catch (Exception e) {
            this.tvMessage.setText(e.toString());
            return false;
        }
    }
    private boolean creatStockRequestData() {
        int i = 0;
        StringBuilder sb = new StringBuilder();
        try {
            // The master row is looked up by both _id and CompanyId. The details are looked up by
            // MID alone.
            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate)" +
                            " as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                            " where _id =? and CompanyId=?",
                    new String[]{String.valueOf(this.ID), BaseActivity.dbUtils.T()});
            Cursor crDetail = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails " +
                            " where MID=?",
                    new String[]{String.valueOf(this.ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    String addressStr;
                    sb.delete(0, sb.length());
                    this.crCompany.moveToPosition(0);
                    // Only the first master row is used.
                    crMaster.moveToPosition(0);
                    sb.append(this.crCompany.getString(3) + "\n");
                    if (this.crCompany.getString(4).trim().length() > 0) {
                        sb.append(this.crCompany.getString(4) + "\n");
                    }
                    if (this.crCompany.getString(5).trim().length() > 0) {
                        sb.append(this.crCompany.getString(5) + "\n");
                    }
                    if (this.crCompany.getString(6).trim().length() > 0) {
                        sb.append(this.crCompany.getString(6) + "\n");
                    }
                    if (this.crCompany.getString(7).trim().length() > 0) {
                        sb.append("PIN " + this.crCompany.getString(7) + "\n");
                    }
                    if (this.crCompany.getString(16).trim().length() > 0) {
                        addressStr = this.crCompany.getString(16).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(18).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(18).trim();
                        } else {
                            addressStr = this.crCompany.getString(18).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        sb.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(8).trim().length() > 0) {
                        addressStr = this.crCompany.getString(8).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(9).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(9).trim();
                        } else {
                            addressStr = this.crCompany.getString(9).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        sb.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(10).trim().length() > 0) {
                        sb.append(this.crCompany.getString(10).trim() + "\n");
                    }
                    if (this.crCompany.getString(12).trim().length() > 0) {
                        String str;
                        StringBuilder stringBuilder = new StringBuilder();
                        if (permissions.gstTax == 1) {
                            str = "GSTIN ";
                        } else {
                            str = "TRN ";
                        }
                        stringBuilder = stringBuilder.append(str);
                        stringBuilder = stringBuilder.append(this.crCompany.getString(12).trim());
                        stringBuilder.append("\n");
                        sb.append(stringBuilder.toString());
                    }
                    if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                        sb.append("EXCISE NO: " + this.crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("STOCK REQUEST\n");
                    this.headingstr.append(sb);
                    sb.delete(0, sb.length());
                    sb.append(this.seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-29s", new Object[]{"DATE " + crMaster.getString(1)}));
                    sb.append(String.format("%28s", new Object[]{"TIME " + crMaster.getString(2)}) + "\n");
                    sb.append(this.seperator);
                    sb.append(String.format("%-10s", new Object[]{"Godwon : "}));
                    sb.append(crMaster.getString(3) + "\n");
                    sb.append(String.format("%-15s", new Object[]{"No Of Items : "}));
                    // The item count is the number of detail rows, so it matches the number of
                    // lines printed below.
                    sb.append(crDetail.getCount() + "\n");
                    sb.append(this.seperator);
                    sb.append(String.format("%-4s", new Object[]{"Sln"}));
                    sb.append(String.format("%-27s", new Object[]{"ItemName"}));
                    sb.append(String.format("%18s", new Object[]{"Qty"}));
                    sb.append(String.format("%8s", new Object[]{"Unit"}) + "\n");
                    sb.append(this.seperator);
                    while (i < crDetail.getCount()) {
                        crDetail.moveToPosition(i);
                        // i is incremented before slno is built, so numbering starts at 1.
                        i++;
                        String slno = i + "";
                        sb.append(String.format("%-4s", new Object[]{slno}));
                        sb.append(String.format("%-53s", new Object[]{crDetail.getString(1)}) + "\n");
                        sb.append(String.format("%31s", new Object[]{""}));
                        // Quantities are formatted with MRApplication.decimal, not a per-item
                        // precision.
                        sb.append(String.format("%17s", new Object[]{MRApplication.decimal.format(crDetail.getDouble(2))}));
                        sb.append(String.format("%8s", new Object[]{crDetail.getString(4).trim()}) + "\n");
                    }
                    sb.append(this.seperator);
                    crDetail.close();
                    // The narration prints only when K1() holds and the text is non-blank.
                    if (BaseActivity.dbUtils.K1() && crMaster.getString(4).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + crMaster.getString(4).trim());
                    }
                    // The "Printed on" stamp uses the device clock at print time, not the voucher
                    // date.
                    if (BaseActivity.dbUtils.e2()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            this.forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            this.tvMessage.setText(e.toString());
            return false;
        }
    }

    private boolean creatStockTransferData() {
        int i = 0;
        StringBuilder sb = new StringBuilder();
        try {
            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(this.ID), BaseActivity.dbUtils.T()});

            Cursor crDetail = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails " +
                            " where MID=?",
                    new String[]{String.valueOf(this.ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    String addressStr;
                    sb.delete(0, sb.length());
                    this.crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    sb.append(this.crCompany.getString(3) + "\n");
                    if (this.crCompany.getString(4).trim().length() > 0) {
                        sb.append(this.crCompany.getString(4) + "\n");
                    }
                    if (this.crCompany.getString(5).trim().length() > 0) {
                        sb.append(this.crCompany.getString(5) + "\n");
                    }
                    if (this.crCompany.getString(6).trim().length() > 0) {
                        sb.append(this.crCompany.getString(6) + "\n");
                    }
                    if (this.crCompany.getString(7).trim().length() > 0) {
                        sb.append("PIN " + this.crCompany.getString(7) + "\n");
                    }

                    if (this.crCompany.getString(16).trim().length() > 0) {
                        addressStr = this.crCompany.getString(16).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(18).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(18).trim();
                        } else {
                            addressStr = this.crCompany.getString(18).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        sb.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(8).trim().length() > 0) {
                        addressStr = this.crCompany.getString(8).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(9).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(9).trim();
                        } else {
                            addressStr = this.crCompany.getString(9).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        sb.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(10).trim().length() > 0) {
                        sb.append(this.crCompany.getString(10).trim() + "\n");
                    }
                    if (this.crCompany.getString(12).trim().length() > 0) {
                        String str;
                        StringBuilder stringBuilder = new StringBuilder();
                        if (permissions.gstTax == 1) {
                            str = "GSTIN ";
                        } else {
                            str = "TRN ";
                        }
                        stringBuilder = stringBuilder.append(str);
                        stringBuilder = stringBuilder.append(this.crCompany.getString(12).trim());
                        stringBuilder.append("\n");
                        sb.append(stringBuilder.toString());
                    }
                    if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                        sb.append("EXCISE NO: " + this.crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");
                    // The report title is the transfer type taken from column 5, so its wording
                    // depends on the stored value.
                    sb.append("STOCK " + crMaster.getString(5).trim() + "\n");
                    this.headingstr.append(sb);
                    sb.delete(0, sb.length());
                    sb.append(this.seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-29s", new Object[]{"DATE " + crMaster.getString(1)}));
                    sb.append(String.format("%28s", new Object[]{"TIME " + crMaster.getString(2)}) + "\n");
                    sb.append(this.seperator);
                    sb.append(String.format("%-10s", new Object[]{"Godwon : "}));
                    sb.append(crMaster.getString(3) + "\n");
                    // The destination line is left out for UNLOAD, DAMAGETRANSFER and REPLACE. The
                    // match is exact and case-sensitive after trimming.
                    if (!(crMaster.getString(5).trim().equals("UNLOAD") || crMaster.getString(5).trim().equals("DAMAGETRANSFER") || crMaster.getString(5).trim().equals("REPLACE"))) {
                        sb.append(String.format("%-10s", new Object[]{"To Godown : "}));
                        sb.append(crMaster.getString(6) + "\n");
                    }
                    sb.append(String.format("%-15s", new Object[]{"No Of Items : "}));
                    sb.append(crDetail.getCount() + "\n");
                    sb.append(this.seperator);
                    sb.append(String.format("%-4s", new Object[]{"Sln"}));
                    sb.append(String.format("%-27s", new Object[]{"ItemName"}));
                    sb.append(String.format("%18s", new Object[]{"Qty"}));
                    sb.append(String.format("%8s", new Object[]{"Unit"}) + "\n");
                    sb.append(this.seperator);
                    while (i < crDetail.getCount()) {
                        crDetail.moveToPosition(i);
                        i++;
                        String slno = i + "";
                        sb.append(String.format("%-4s", new Object[]{slno}));
                        sb.append(String.format("%-53s", new Object[]{crDetail.getString(1)}) + "\n");
                        sb.append(String.format("%31s", new Object[]{""}));
                        // DAMAGETRANSFER and REPLACE print DQty (column 5) with DUnit (column 7).
                        // Every other type prints Qty (column 2) with Unit (column 4).
                        if (crMaster.getString(5).trim().equals("DAMAGETRANSFER") || crMaster.getString(5).trim().equals("REPLACE")) {
                            sb.append(String.format("%18s", new Object[]{MRApplication.decimal.format(crDetail.getDouble(5))}));
                            sb.append(String.format("%8s", new Object[]{crDetail.getString(7).trim()}) + "\n");
                        } else {
                            sb.append(String.format("%18s", new Object[]{MRApplication.decimal.format(crDetail.getDouble(2))}));
                            sb.append(String.format("%8s", new Object[]{crDetail.getString(4).trim()}) + "\n");
                        }
                    }
                    sb.append(this.seperator);
                    crDetail.close();

                    if (BaseActivity.dbUtils.K1() && crMaster.getString(4).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + crMaster.getString(4).trim());
                    }
                    if (BaseActivity.dbUtils.e2()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            this.forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            this.tvMessage.setText(e.toString());
            return false;
        }
    }
    private ApplicationPermissions permissions;


    /**
     * The handler receives 1 for "BT", 4 for "USB" and -1 for anything else. The match is
     * case-sensitive.
     */
    private void doConnect() {
        Message msg = new Message();
        String strConnType = BaseActivity.dbUtils.j2();
        if (strConnType.equals("BT")) {
            msg.what = 1;
        } else if (strConnType.equals("USB")) {
            msg.what = 4;
        } else {
            msg.what = -1;
        }
        this.handler.sendMessage(msg);


    }

}
