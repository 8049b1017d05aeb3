package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Activity that builds the item stock report and the stock request slip and sends them to the
 * shared Bluetooth printer. Every body line is laid out for a 42-character width, so field widths
 * on one line must add up to 42.
 */
public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {

    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

    /**
     * Appended as is between sections with nothing added after it, so any value set here should
     * end with its own newline.
     */
    private String seperator = "";
    private int ID;
    private Cursor crCompany = null;
    private ApplicationPermissions permissions;

    private Typeface tf;
    private TextView tvMessage;

    /**
     * Decimal places for money values (rate, closing value, total). Quantities use each item's own
     * decimal count instead.
     */
    private int currencyNOD = 2;

    /**
     * Prints the stock report for the current godown or the main location. Returns true even when
     * no item matches, and false after any exception, with the message shown in tvMessage. Text
     * already passed to mBtp before a failure is not undone.
     */
    private boolean creatStockItemData() {
        StringBuilder sbReceipt = new StringBuilder();
        String SQL;
        try {
            // With these defaults (godown, summary) only the closing stock column is printed per
            // item.
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean isShowAvailableQty = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String searchkey = getIntent().getStringExtra("FILTER");

            String replaceCRateWithMaxMRate = "ifnull(im.ClosingRate,0)";

            // Closing quantity column and its filter: godown stock, or main location stock
            String qtyColumn = "ifnull(ims.CLQty,0)";
            // Godown mode hides zero or missing stock unless zero godown stock is allowed and the
            // available-only option is off. Because the filter sits in WHERE after a LEFT JOIN,
            // items with no stock row are also dropped, since a NULL quantity is never greater
            // than 0.
            String qtyCondition = (dbUtils.isShowZeroGodownStock() && !isShowAvailableQty) ? "" : " and ims.CLQty>0 ";
            if (!isGodown) {
                // Main-location mode reads MLSTKQty and applies the same hiding rule with its own
                // zero-stock setting.
                qtyColumn = "ifnull(ims.MLSTKQty,0)";
                qtyCondition = "";
                if (!dbUtils.isShowZeroMainStock() || isShowAvailableQty) {
                    qtyCondition = " and ims.MLSTKQty>0 ";
                }
            }
            // Rate used for stock value: LocalLed when it is positive, otherwise SalesRate,
            // instead of the stored closing rate.
            if (dbUtils.isReplaceClosingRate()) {
                replaceCRateWithMaxMRate = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            // Columns are read by position below: 2 name, 3 unit, 9 closing quantity, 11 quantity
            // decimals (3 when null), 12 rate. Adding or reordering columns shifts every index.
            // The godown test sits in the ON clause so items without a stock row for that godown
            // still join, with zero quantities.
            SQL = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0)," + qtyColumn + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + replaceCRateWithMaxMRate + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE " +
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + qtyCondition + " " + " ORDER BY im.ItemName";

            // The search key is wrapped in % for a substring match on item name or code. An empty
            // key matches every item.
            Cursor crItems = MRApplication.db.rawQuery(SQL, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + searchkey + "%", "%" + searchkey + "%"});

            // Uses the same FROM, join and WHERE as the item query, so the total covers exactly
            // the printed rows. Change both together.
            Cursor crTotal = MRApplication.db.rawQuery("SELECT SUM(" + qtyColumn + "*" + replaceCRateWithMaxMRate + ") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE " +
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + qtyCondition + " " + " ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + searchkey + "%", "%" + searchkey + "%"});

            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    int i;
                    sbReceipt.delete(0, sbReceipt.length());

                    // crCompany must already hold at least one row with non-null text in the
                    // columns read below. Otherwise the call fails into the catch block.
                    crCompany.moveToPosition(0);
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    sbReceipt.delete(0, sbReceipt.length());

                    if (crCompany.getString(4).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sbReceipt.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String Address = "";
                    // Joins the two address parts with a comma, so "A" and "B" print as "A,B". If
                    // only one is set it prints alone, and if neither is set no line is printed.
                    if (crCompany.getString(16).trim().length() > 0) {
                        Address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Address.trim().length() > 0) {
                            Address = Address + "," + crCompany.getString(18).trim();
                        } else {
                            Address = crCompany.getString(18).trim();
                        }
                    }
                    if (Address.trim().length() > 0) {
                        sbReceipt.append(Address + "\n");
                    }
                    Address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Address.trim().length() > 0) {
                            Address = Address + "," + crCompany.getString(9).trim();
                        } else {
                            Address = crCompany.getString(9).trim();
                        }
                    }
                    if (Address.trim().length() > 0) {
                        sbReceipt.append(Address + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // A gstTax value of 1 labels the tax number GSTIN. Any other value labels
                        // it TRN.
                        sbReceipt.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if ((permissions.EXCS == 1) && crCompany.getString(39).trim().length() > 0) {
                        sbReceipt.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sbReceipt.append("\n");
                    sbReceipt.append("ITEM REPORT" + "\n");
                    // From here on, all text uses this smaller normal paint, including the item
                    // body.
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    sbReceipt.delete(0, sbReceipt.length());

                    sbReceipt.append(this.seperator);
                    sbReceipt.append("Godown : " + ((isGodown) ? dbUtils.getGodown() : "Main Location") + "\n");

                    sbReceipt.append(String.format("%-42s", "DATE TIME : " + dbUtils.getDateTime()) + "\n");
                    if (searchkey.trim().length() > 0) {
                        sbReceipt.append("Contains : " + searchkey + "\n");
                    }

                    sbReceipt.append(this.seperator);
                    // Header widths 4 + 30 + 8 = 42. The detail rows below use 6 × 7 = 42 and 8 +
                    // 10 + 10 + 14 = 42.
                    sbReceipt.append(String.format("%-4s", "Sln"));
                    sbReceipt.append(String.format("%-30s", "ItemName"));
                    sbReceipt.append(String.format("%8s", "Unit") + "\n");
                    if (isGodown && !isGodownSummary) {
                        sbReceipt.append(String.format("%7s", "O.STK"));
                        sbReceipt.append(String.format("%7s", "S.IN"));
                        sbReceipt.append(String.format("%7s", "S.OUT"));
                        sbReceipt.append(String.format("%7s", "SALES"));
                        sbReceipt.append(String.format("%7s", "S.RT"));
                        sbReceipt.append(String.format("%7s", "D.STK") + "\n");
                        if (dbUtils.isShowStockValue()) {
                            sbReceipt.append(String.format("%8s", ""));
                            sbReceipt.append(String.format("%10s", "C.STK"));
                            sbReceipt.append(String.format("%10s", "RATE"));
                            sbReceipt.append(String.format("%14s", "CL.Value") + "\n");
                        } else {
                            sbReceipt.append(String.format("%42s", "C.STK") + "\n");
                        }
                    } else {
                        sbReceipt.append(String.format("%42s", "C.STK") + "\n");
                    }
                    sbReceipt.append(this.seperator);

                    String dQty = "", cQty = "";
                    for (i = 0; i < crItems.getCount(); ++i) {
                        crItems.moveToPosition(i);
                        sbReceipt.append(String.format("%-4s", "" + (i + 1)));
                        sbReceipt.append(String.format("%-30s", crItems.getString(2)));
                        sbReceipt.append(String.format("%8s", crItems.getString(3)) + "\n");

                        if (isGodown && !isGodownSummary) {
                            // Quantity decimals come from the item's column 11. For example, with
                            // 3 decimals, 2.5 prints as "2.500".
                            dQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(4));
                            sbReceipt.append(String.format("%7s", dQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(5));
                            sbReceipt.append(String.format("%7s", cQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(7));
                            sbReceipt.append(String.format("%7s", cQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(6));
                            sbReceipt.append(String.format("%7s", cQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(8));
                            sbReceipt.append(String.format("%7s", cQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(10));
                            sbReceipt.append(String.format("%7s", cQty) + "\n");

                            if (dbUtils.isShowStockValue()) {
                                sbReceipt.append(String.format("%8s", ""));
                                cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9));
                                sbReceipt.append(String.format("%10s", cQty));
                                //Rate
                                cQty = String.format("%." + currencyNOD + "f", crItems.getDouble(12));
                                sbReceipt.append(String.format("%10s", cQty));
                                //Closing value
                                cQty = String.format("%." + currencyNOD + "f", (crItems.getDouble(9) * crItems.getDouble(12)));
                                sbReceipt.append(String.format("%14s", cQty) + "\n");
                                sbReceipt.append(this.seperator);
                            } else {
                                cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9));
                                sbReceipt.append(String.format("%42s", cQty) + "\n");
                                sbReceipt.append(this.seperator);
                            }
                        } else {
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9));
                            sbReceipt.append(String.format("%42s", cQty) + "\n");
                            sbReceipt.append(this.seperator);
                        }
                    }
                    // The total is printed whenever stock value is enabled, even in summary or
                    // main-location mode where rows show no value.
                    if (dbUtils.isShowStockValue()) {
                        crTotal.moveToPosition(0);
                        sbReceipt.append(String.format("%-10s", "Total"));
                        // "Total" takes 10 characters and the amount is right-aligned in the
                        // remaining 32.
                        sbReceipt.append(String.format("%32s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    }

                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    sbReceipt.delete(0, sbReceipt.length());
                    //End Print
                }
                crItems.close();
            }
            return true;
        } catch (Exception exp) {
            tvMessage.setText(exp.toString());
            return false;
        }
    }

    /**
     * Prints the stock request whose _id equals ID for the current company. It returns true when
     * no such request exists and false after any exception, with the message shown in tvMessage.
     */
    private boolean creatStockRequestData() {
        StringBuilder sbReceipt = new StringBuilder();
        try {
            // Read by position below: 0 voucher number, 1 date as dd-mm-yyyy, 2 time as HH:MM, 3
            // godown, 4 narration.
            String SQL = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                    " where _id =? and CompanyId=?";
            Cursor crStockRequest = db.rawQuery(SQL, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Details are matched by MID alone. The company check applies only to the request row
            // above.
            SQL = "Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?";

            Cursor crItems = db.rawQuery(SQL, new String[]{String.valueOf(ID)});

            if (crStockRequest != null) {
                if (crStockRequest.getCount() > 0) {
                    int i;
                    sbReceipt.delete(0, sbReceipt.length());

                    // crCompany must already hold at least one row with non-null text in the
                    // columns read below.
                    crCompany.moveToPosition(0);
                    crStockRequest.moveToPosition(0);
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    sbReceipt.delete(0, sbReceipt.length());

                    //Company details
                    if (crCompany.getString(4).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sbReceipt.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String Address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        Address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Address.trim().length() > 0) {
                            Address = Address + "," + crCompany.getString(18).trim();
                        } else {
                            Address = crCompany.getString(18).trim();
                        }
                    }
                    if (Address.trim().length() > 0) {
                        sbReceipt.append(Address + "\n");
                    }
                    Address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Address.trim().length() > 0) {
                            Address = Address + "," + crCompany.getString(9).trim();
                        } else {
                            Address = crCompany.getString(9).trim();
                        }
                    }
                    if (Address.trim().length() > 0) {
                        sbReceipt.append(Address + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sbReceipt.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if ((permissions.EXCS == 1) && crCompany.getString(39).trim().length() > 0) {
                        sbReceipt.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    //End Company Details

                    sbReceipt.append("\n");
                    sbReceipt.append("STOCk REQUEST" + "\n");
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    sbReceipt.delete(0, sbReceipt.length());

                    sbReceipt.append(this.seperator);
                    sbReceipt.append("NO." + crStockRequest.getString(0) + "\n");
                    // Date is left-aligned and time right-aligned in 21 characters each, filling
                    // the 42-character line.
                    sbReceipt.append(String.format("%-21s", "DATE " + crStockRequest.getString(1)));
                    sbReceipt.append(String.format("%21s", "TIME " + crStockRequest.getString(2)) + "\n");

                    sbReceipt.append(this.seperator);

                    sbReceipt.append("NO." + crStockRequest.getString(0) + "\n");
                    sbReceipt.append(String.format("%-21s", "DATE " + crStockRequest.getString(1)));
                    sbReceipt.append(String.format("%21s", "TIME " + crStockRequest.getString(2)) + "\n");

                    sbReceipt.append(this.seperator);
                    sbReceipt.append(String.format("%-10s", "Godwon : "));
                    sbReceipt.append(crStockRequest.getString(3) + "\n");

                    sbReceipt.append(String.format("%-15s", "No Of Items : "));
                    sbReceipt.append(crItems.getCount() + "\n");

                    // Header widths 4 + 26 + 7 + 5 = 42.
                    sbReceipt.append(String.format("%-4s", "Sln"));
                    sbReceipt.append(String.format("%-26s", "ItemName"));
                    sbReceipt.append(String.format("%7s", "Qty"));
                    sbReceipt.append(String.format("%5s", "Unit") + "\n");
                    sbReceipt.append(this.seperator);

                    String qty = "";
                    for (i = 0; i < crItems.getCount(); ++i) {
                        crItems.moveToPosition(i);
                        sbReceipt.append(String.format("%-4s", "" + (i + 1)));
                        // The name gets its own line. The next line is padded by 30 spaces (4 +
                        // 26) so quantity and unit sit under the Qty and Unit headings.
                        sbReceipt.append(String.format("%-38s", crItems.getString(1)) + "\n");
                        sbReceipt.append(String.format("%30s", ""));

                        // Quantities here use the application-wide decimal format, not a per-item
                        // decimal count.
                        qty = MRApplication.decimal.format(crItems.getDouble(2));
                        sbReceipt.append(String.format("%7s", qty));
                        sbReceipt.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
                    }
                    sbReceipt.append(this.seperator);
                    crItems.close();

                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    sbReceipt.delete(0, sbReceipt.length());
                    //Narration
                    if (dbUtils.isPrintNarration() && crStockRequest.getString(4).trim().length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Narration : " + crStockRequest.getString(4).trim());
                    }
                    if (dbUtils.isPrintPrintedTime()) {
                        mBtp.printLine("\n");
                        // Prints the time of printing, not the request time shown above.
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crStockRequest.close();
            }
            return true;
        } catch (Exception exp) {
            tvMessage.setText(exp.toString());
            return false;
        }
    }

}
