package com.velletec.pos.sale.printers.gprinter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

import escpos.EscPrinter;
import escpos.EscPrinter.Alignment;

/**
 * Builds ESC/POS print jobs for the item stock report and for a single stock request. crCompany
 * must already hold at least one row and esc must be open before either method runs. Otherwise the
 * resulting exception ends up in tvMessage.
 */
public class GprinterActivity extends BaseActivity implements View.OnClickListener {

    private String seperator = "";
    private Cursor crCompany = null;
    private ApplicationPermissions permissions;
    private EscPrinter esc = null;
    private TextView tvMessage;
    private int currencyNOD = 2;
    private Bitmap logoimg = null;
    private int ID;

    private boolean creatStockItemData() {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor cursor;
            Cursor crTotal;
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isShowGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean isShowAvailableStock = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String strFilter = getIntent().getStringExtra("FILTER");
            String strClosingValue = "ifnull(im.ClosingRate,0)",strClosingQty = "ifnull(ims.CLQty,0)",selectionCriteria="";

            // Items without stock are left out unless zero-stock items are to be shown
            if(dbUtils.isShowZeroStock() && !isShowAvailableStock) {
                selectionCriteria="";
            } else {
                selectionCriteria=" and ims.CLQty>0 ";
            }

            // Main location prints MLSTKQty instead of CLQty. When main-stock zeros are shown and
            // available-only is off, the CLQty filter chosen above still applies.
            if(!isGodown){
                strClosingQty = "ifnull(ims.MLSTKQty,0)";
                if(!dbUtils.isShowZeroMainStock() || isShowAvailableStock) {
                    selectionCriteria=" and ims.MLSTKQty>0 ";
                }

            }
            if(dbUtils.isStockValueBySalesRate()){
                // A positive LocalLed takes precedence over SalesRate as the per-item rate.
                strClosingValue = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }

            // Columns read below by index: 2 name, 3 unit, 4 to 8 and 10 movement quantities, 9
            // the closing quantity chosen above, 11 the item's decimal places (3 when null), 12
            // the rate chosen above.
            String strQuery = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+strClosingQty+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"
                    + strClosingValue + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+selectionCriteria+"  ORDER BY im.ItemName";
            // The filter is bound as a parameter wrapped in % for a substring match on name or
            // code. An empty filter matches every item.
            cursor = MRApplication.db.rawQuery(strQuery, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(),
                    "%" + strFilter + "%", "%" + strFilter + "%"});
            // Same FROM and WHERE as the listing, so the total covers exactly the printed rows.
            // For example, 3 x 10 + 1.5 x 4 = 36.
            crTotal = MRApplication.db.rawQuery("SELECT SUM(" + strClosingQty + "*" + strClosingValue
                    + ") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + selectionCriteria + "  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(),
                    "%" + strFilter + "%", "%" + strFilter + "%"});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // Company details are read from the first row by column index. Blank fields
                    // are skipped, so no empty lines are printed.
                    crCompany.moveToPosition(0);

                    esc.setAlignment(Alignment.CENTER);
                    // The logo is printed only when the option is on, the bitmap is loaded and a
                    // path is set. A failure printing it is swallowed so the text still prints.
                    // Without a logo, one blank line keeps the top margin.
                    if(dbUtils.isPrintLogo() && logoimg!=null && dbUtils.getLogoPath().length()>0) {
                        try {
                            esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        }catch (Exception e){e.printStackTrace();}
                    } else {
                        esc.feedLines((byte) 1);
                    }
                    // Font B with these toggles applies to the company name only.
                    esc.setPrintModes(EscPrinter.FontType.FONTB, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.lineFeed();
                    // Restores plain font A with every toggle off. It must follow the name, or the
                    // following lines inherit the name's style.
                    esc.setPrintModes(EscPrinter.FontType.FONTA, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF);

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.lineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.lineFeed();
                    }if(crCompany.getString(6).trim().length() > 0){
                        esc.addText(crCompany.getString(6));
                        esc.lineFeed();
                    }if(crCompany.getString(7).trim().length() > 0){
                        esc.addText("PIN "+crCompany.getString(7));
                        esc.lineFeed();
                    }

                    // Fields 16 and 18 are joined with a comma, skipping blanks. "A" and "B" give
                    // "A,B", "" and "B" give "B", and two blanks print nothing.
                    String strAddress = "";
                    if ( crCompany.getString(16).trim().length() > 0) strAddress = crCompany.getString(16).trim();
                    if ( crCompany.getString(18).trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress = strAddress+","+crCompany.getString(18).trim();
                        else
                            strAddress = crCompany.getString(18).trim();

                    if (strAddress.trim().length() > 0) {
                        esc.addText(strAddress);
                        esc.lineFeed();
                    }

                    strAddress = "";

                    // Same joining rule for fields 8 and 9.
                    if ( crCompany.getString(8).trim().length() > 0) strAddress = crCompany.getString(8).trim();
                    if ( crCompany.getString(9).trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress = strAddress+","+crCompany.getString(9).trim();
                        else
                            strAddress = crCompany.getString(9).trim();
                    if (strAddress.trim().length() > 0) {
                        esc.addText(strAddress);
                        esc.lineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.lineFeed();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number is labelled GSTIN when gstTax is 1, otherwise TRN.
                        esc.addText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12));
                        esc.lineFeed();
                    }
                    // The excise number is printed only when EXCS is 1 and the field is not blank.
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        esc.addText("EXCISE NO:"+crCompany.getString(39));
                        esc.lineFeed();
                    }

                    esc.addText("ITEM REPORT");
                    esc.lineFeed();
                    sb.delete(0, sb.length());
                    esc.setAlignment(Alignment.LEFT);
                    sb.append(seperator);
                    sb.append("Godown : " + (isGodown?dbUtils.getGodown():"Main Location") + "\n");
                    // Every row of this report is padded to 48 characters: 5+35+8, six columns of
                    // 8, 8+12+12+16, and 10+38.
                    sb.append(String.format("%-48s", "DATE TIME : " + dbUtils.getCurrentDateTime()) + "\n");
                    if(strFilter.trim().length()>0)
                        sb.append("Contains : " + strFilter + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-35s", "ItemName"));
                    sb.append(String.format("%8s", "Unit") + "\n");
                    if(isGodown && !isShowGodownSummary){
                        sb.append(String.format("%8s", "O.STK"));
                        sb.append(String.format("%8s", "S.IN"));
                        sb.append(String.format("%8s", "S.OUT"));
                        sb.append(String.format("%8s", "SALES"));
                        sb.append(String.format("%8s", "S.RT"));
                        sb.append(String.format("%8s", "D.STK") + "\n");
                        if(dbUtils.isShowStockValue()) {
                            sb.append(String.format("%8s", ""));
                            sb.append(String.format("%12s", "C.STK"));
                            sb.append(String.format("%12s", "RATE"));
                            sb.append(String.format("%16s", "C.VALUE") + "\n");
                        } else {
                            sb.append(String.format("%48s", "C.STK") + "\n");
                        }
                    } else {
                        sb.append(String.format("%48s", "C.STK") + "\n");
                    }

                    sb.append(seperator);
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        sb.append(String.format("%-5s", "" + (i + 1)));
                        sb.append(String.format("%-35s", cursor.getString(2)));
                        sb.append(String.format("%8s", cursor.getString(3)) + "\n");
                        if(isGodown && !isShowGodownSummary){
                            // The decimal places come from each item's own MUNOD. With MUNOD 3,
                            // 2.5 prints as "2.500", right-aligned in 8. A longer value is not cut
                            // and shifts the columns after it.
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(4))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(5))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(7))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(6))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(8))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(10))) + "\n");
                            if(dbUtils.isShowStockValue()) {
                                sb.append(String.format("%8s", ""));
                                sb.append(String.format("%12s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(9))));
                                sb.append(String.format("%12s", String.format("%" + ("." + currencyNOD) + "f", cursor.getDouble(12))));
                                // Closing value is closing quantity times rate, rounded to
                                // currencyNOD. For example, 3 x 12.5 prints "37.50".
                                sb.append(String.format("%16s", String.format("%" + ("." + currencyNOD) + "f", cursor.getDouble(9) * cursor.getDouble(12))) + "\n");
                                sb.append(seperator);
                            } else {
                                sb.append(String.format("%48s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(9))) + "\n");
                                sb.append(seperator);
                            }
                        } else {
                            sb.append(String.format("%48s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(9))) + "\n");
                            sb.append(seperator);
                        }
                    }
                    // The grand total is printed only together with the value columns.
                    if(dbUtils.isShowStockValue()) {
                        crTotal.moveToPosition(0);
                        sb.append(String.format("%-10s", "Total"));
                        sb.append(String.format("%38s", String.format("%" + ("." + currencyNOD) + "f", crTotal.getDouble(0))) + "\n");
                    }
                    // The whole table goes to the printer in one addText, after the centred header
                    // lines.
                    esc.addText(sb.toString());
                    sb.delete(0, sb.length());
                }
                cursor.close();
            }
            // True is also returned when no item matched; only the header is skipped then.
            return true;
        }
        catch (Exception e){
            // Any failure shows its text and returns false. Commands already queued on esc are not
            // withdrawn.
            tvMessage.setText(e.toString());
            return false;
        }
    }

    private boolean creatStockRequestData() {
        StringBuilder sb = new StringBuilder();
        try {
            // The header is matched on both ID and company. The details are matched on MID alone.
            // SQLite formats the date as dd-mm-yyyy and the time as HH:MM.
            Cursor crHeader = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            Cursor cursor = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            if (crHeader!=null) {
                // Nothing but the final line feed is printed when the request is not found for
                // this company.
                if (crHeader.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crHeader.moveToPosition(0);

                    esc.setAlignment(Alignment.CENTER);
                    if(dbUtils.isPrintLogo() && logoimg!=null && dbUtils.getLogoPath().length()>0) {
                        try {
                            esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        }catch (Exception e){e.printStackTrace();}
                    } else {
                        esc.feedLines((byte) 1);
                    }

                    esc.setPrintModes(EscPrinter.FontType.FONTB, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.lineFeed();
                    esc.setPrintModes(EscPrinter.FontType.FONTA, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF);

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.lineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.lineFeed();
                    }if(crCompany.getString(6).trim().length() > 0){
                        esc.addText(crCompany.getString(6));
                        esc.lineFeed();
                    }if(crCompany.getString(7).trim().length() > 0){
                        esc.addText("PIN "+crCompany.getString(7));
                        esc.lineFeed();
                    }

                    String strAddress = "";
                    if ( crCompany.getString(16).trim().length() > 0) strAddress = crCompany.getString(16).trim();
                    if ( crCompany.getString(18).trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress = strAddress+","+crCompany.getString(18).trim();
                        else
                            strAddress = crCompany.getString(18).trim();

                    if (strAddress.trim().length() > 0) {
                        esc.addText(strAddress);
                        esc.lineFeed();
                    }

                    strAddress = "";

                    if ( crCompany.getString(8).trim().length() > 0) strAddress = crCompany.getString(8).trim();
                    if ( crCompany.getString(9).trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress = strAddress+","+crCompany.getString(9).trim();
                        else
                            strAddress = crCompany.getString(9).trim();
                    if (strAddress.trim().length() > 0) {
                        esc.addText(strAddress);
                        esc.lineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.lineFeed();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        esc.addText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12));
                        esc.lineFeed();
                    }
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        esc.addText("EXCISE NO:"+crCompany.getString(39));
                        esc.lineFeed();
                    }

                    esc.addText("STOCK REQUEST");
                    esc.lineFeed();

                    sb.delete(0, sb.length());
                    esc.setAlignment(Alignment.LEFT);
                    sb.append(seperator);
                    sb.append("NO."+crHeader.getString(0)+"\n");
                    // This report uses a 42-character layout: 21+21, 4+26+7+5, 4+38 and 30+7+5.
                    sb.append(String.format("%-21s","DATE "+crHeader.getString(1)));
                    sb.append(String.format("%21s", "TIME "+crHeader.getString(2))+"\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s","Godwon : "));
                    sb.append(crHeader.getString(3)+"\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    // The item count comes from the detail cursor before the loop walks it.
                    sb.append(cursor.getCount()+"\n");
                    sb.append(seperator);
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-26s","ItemName"));
                    sb.append(String.format("%7s","Qty"));
                    sb.append(String.format("%5s", "Unit")+"\n");
                    sb.append(seperator);
                    for(int i=0;i<cursor.getCount();i++){
                        cursor.moveToPosition(i);
                        sb.append(String.format("%-4s","" + (i + 1)));
                        // Each item takes two lines: the number and name, then quantity and unit
                        // pushed right under the Qty and Unit headings.
                        sb.append(String.format("%-38s", cursor.getString(1))+"\n");
                        sb.append(String.format("%30s",""));
                        // The quantity uses the application's shared decimal format, not the
                        // per-item decimals of the item report.
                        sb.append(String.format("%7s",MRApplication.decimal.format(cursor.getDouble(2))));
                        sb.append(String.format("%5s", cursor.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);

                    esc.addText(sb.toString());
                    sb.delete(0, sb.length());
                    cursor.close();

                    // Narration is printed only when the option is on and the text is not blank.
                    if(dbUtils.isPrintNarration()  && crHeader.getString(4).trim().length()>0){
                        esc.lineFeed();
                        esc.addText("Narration : " + crHeader.getString(4).trim());
                    }

                    if(dbUtils.isPrintPrintedTime()) {
                        esc.lineFeed();
                        esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crHeader.close();
            }
            // Always runs when no exception occurred, so the paper advances even for an empty job.
            esc.feedLines((byte) 1);
            return true;
        } catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
