package com.velletec.pos.sale.printers.gprinter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import escpos.EscPrinter;
import escpos.EscPrinter.Alignment;
import escpos.EscPrinter.FontType;
import escpos.EscPrinter.ToggleState;
import java.util.Calendar;

public class GprinterActivity extends BaseActivity implements View.OnClickListener {
	    private EscPrinter esc = null;
	    private int ID;
						private TextView tvMessage;
				private ApplicationPermissions permissions;
				    private String seperator = "";
				    private Cursor crCompany = null;
				    private int currencyNOD = 2;
				    private Bitmap logoimg = null;

				    // Builds the physical stock receipt: company header, voucher details and the item list.
				    private boolean creatPhysicalStockData() {
				        StringBuilder sb = new StringBuilder();
				        try {
				            // The voucher lookup is limited to the current company. The details
				            // are matched by MID alone.
				            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
				                    "fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(this.ID), BaseActivity.dbUtils.getCompanyId()});
				            Cursor crDetails = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(this.ID)});
				            if (null != crMaster) {
				                if (crMaster.getCount() > 0) {
				                    sb.delete(0, sb.length());
				                    // Assumes crCompany is already open and holds at least one
				                    // row. Its columns are read by fixed index up to 39, so the
				                    // company query's column order must not change.
				                    crCompany.moveToPosition(0);
				                    crMaster.moveToPosition(0);
				                    this.esc.setAlignment(Alignment.CENTER);
				                    // The logo prints only when it is enabled, the bitmap is
				                    // loaded and a logo path is set. Otherwise a single feed line
				                    // takes its place. A failure while printing the bitmap is
				                    // swallowed, so the text header still prints.
				                    if (BaseActivity.dbUtils.isLogoEnabled() && this.logoimg != null && BaseActivity.dbUtils.getLogoPath().length() > 0) {
				                        try {
				                            this.esc.printBitmap(this.logoimg, this.logoimg.getWidth(), 0);
				                        } catch (Exception e) {
				                            e.printStackTrace();
				                        }
				                    } else {
				                        this.esc.feedLines((byte) 1);
				                    }
				                    this.esc.setPrintModes(FontType.FONTB, ToggleState.OFF, ToggleState.ON, ToggleState.ON, ToggleState.OFF);
				                    this.esc.addText(crCompany.getString(3));
				                    this.esc.newLine();
				                    this.esc.setPrintModes(FontType.FONTA, ToggleState.OFF, ToggleState.OFF, ToggleState.OFF, ToggleState.OFF);
				                    if (crCompany.getString(4).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(4));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(5).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(5));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(6).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(6));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(7).trim().length() > 0) {
				                        this.esc.addText("PIN " + crCompany.getString(7));
				                        this.esc.newLine();
				                    }
				                    // Columns 16 and 18 are joined with a comma and blank ones are
				                    // skipped. "A" and "B" give "A,B", a single value prints
				                    // alone, and two blanks print no line.
				                    String mob = "";
				                    if (crCompany.getString(16).trim().length() > 0) {
				                        mob = crCompany.getString(16).trim();
				                    }
				                    if (crCompany.getString(18).trim().length() > 0) {
				                        if (mob.trim().length() > 0) {
				                            mob = mob + "," + crCompany.getString(18).trim();
				                        } else {
				                            mob = crCompany.getString(18).trim();
				                        }
				                    }
				                    if (mob.trim().length() > 0) {
				                        this.esc.addText(mob);
				                        this.esc.newLine();
				                    }
				                    // mob is reused for columns 8 and 9 with the same
				                    // join-and-skip rule.
				                    mob = "";
				                    if (crCompany.getString(8).trim().length() > 0) {
				                        mob = crCompany.getString(8).trim();
				                    }
				                    if (crCompany.getString(9).trim().length() > 0) {
				                        if (mob.trim().length() > 0) {
				                            mob = mob + "," + crCompany.getString(9).trim();
				                        } else {
				                            mob = crCompany.getString(9).trim();
				                        }
				                    }
				                    if (mob.trim().length() > 0) {
				                        this.esc.addText(mob);
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(10).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(10));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(12).trim().length() > 0) {
				                        // The tax number label is "GSTIN " only when
				                        // permissions.gstTax is 1, and "TRN " for any other value.
				                        this.esc.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
				                        this.esc.newLine();
				                    }
				                    // The excise number prints only when permissions.EXCS is 1 and
				                    // column 39 is not blank.
				                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
				                        this.esc.addText("EXCISE NO:" + crCompany.getString(39));
				                        this.esc.newLine();
				                    }
				                    this.esc.addText("PHYSICAL STOCK");
				                    this.esc.newLine();
				                    sb.delete(0, sb.length());
				                    this.esc.setAlignment(Alignment.LEFT);
				                    sb.append(this.seperator);
				                    sb.append("NO." + crMaster.getString(0) + "\n");
				                    // The physical stock layout is 42 columns wide. DATE is padded
				                    // to 21 on the left and TIME to 21 on the right. The header
				                    // row is 4+26+7+5 = 42, and each item prints as 4+38 then
				                    // 30+7+5 = 42.
				                    sb.append(String.format("%-21s", new Object[]{"DATE " + crMaster.getString(1)}));
				                    sb.append(String.format("%21s", new Object[]{"TIME " + crMaster.getString(2)}) + "\n");
				                    sb.append(this.seperator);
				                    sb.append(String.format("%-10s", new Object[]{"Godwon : "}));
				                    sb.append(crMaster.getString(3) + "\n");
				                    sb.append(String.format("%-15s", new Object[]{"No Of Items : "}));
				                    // The item count is the number of detail rows and is printed
				                    // before the list itself.
				                    sb.append(crDetails.getCount() + "\n");
				                    sb.append(this.seperator);
				                    sb.append(String.format("%-4s", new Object[]{"Sln"}));
				                    sb.append(String.format("%-26s", new Object[]{"ItemName"}));
				                    sb.append(String.format("%7s", new Object[]{"Qty"}));
				                    sb.append(String.format("%5s", new Object[]{"Unit"}) + "\n");
				                    sb.append(this.seperator);
				                    for (int i = 0; i < crDetails.getCount(); i++) {
				                        crDetails.moveToPosition(i);
				                        sb.append(String.format("%-4s", new Object[]{"" + (i + 1)}));
				                        // A name longer than 38 characters is not cut, so the name
				                        // line can run past 42 columns. The quantity and unit
				                        // always go on their own second line, starting after 30
				                        // blanks.
				                        sb.append(String.format("%-38s", new Object[]{crDetails.getString(1)}) + "\n");
				                        sb.append(String.format("%30s", new Object[]{""}));
				                        // Only Qty (column 2) is printed, formatted by
				                        // MRApplication.decimal. EQty is selected but never read.
				                        sb.append(String.format("%7s", new Object[]{MRApplication.decimal.format(crDetails.getDouble(2))}));
				                        sb.append(String.format("%5s", new Object[]{crDetails.getString(4).trim() + ""}) + "\n");
				                    }
				                    sb.append(this.seperator);
				                    // The whole body is built in sb and sent as one text block
				                    // after switching to LEFT alignment. Only the narration and
				                    // printed-on lines are added separately afterwards.
				                    this.esc.addText(sb.toString());
				                    sb.delete(0, sb.length());
				                    crDetails.close();
				                    // The narration prints only when the setting is on and the
				                    // text is not blank. It is trimmed before printing.
				                    if (BaseActivity.dbUtils.isNarrationEnabled() && crMaster.getString(4).trim().length() > 0) {
				                        this.esc.newLine();
				                        this.esc.addText("Narration : " + crMaster.getString(4).trim());
				                    }
				                    if (BaseActivity.dbUtils.isPrintedOnEnabled()) {
				                        this.esc.newLine();
				                        this.esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
				                    }
				                }
				                crMaster.close();
				            }
				            // This feed runs even when no voucher matched. In that case nothing
				            // else is printed and the method still returns true.
				            this.esc.feedLines((byte) 1);
				            return true;
				        } catch (Exception exception) {
				            // Any exception while building the receipt is shown in tvMessage and
				            // reported as false.
				            this.tvMessage.setText(exception.toString());
				            return false;
				        }
				    }

				    // Builds the production receipt: company header, produced item, components, by-products and costs.
				    private boolean creatProductionData() {
				        StringBuilder sb = new StringBuilder();
				        try {
				            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName," +
				                    "EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit," +
				                    "MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration " +
				                    "from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(this.ID), BaseActivity.dbUtils.getCompanyId()});
				            Cursor crDetailsComponent = BaseActivity.db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
				                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  " +
				                    "where MID=? and BOMItemType='Component'", new String[]{String.valueOf(this.ID)});
				            // This query takes every row that is not a component, so both
				            // by-products and scraps land here. A row whose BOMItemType is NULL
				            // matches neither this query nor the component query, because SQL
				            // compares NULL as unknown.
				            Cursor crDetails = BaseActivity.db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
				                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  " +
				                    "where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(this.ID)});
				            if (null != crMaster) {
				                if (crMaster.getCount() > 0) {
				                    sb.delete(0, sb.length());
				                    crCompany.moveToPosition(0);
				                    crMaster.moveToPosition(0);
				                    this.esc.setAlignment(Alignment.CENTER);
				                    if (BaseActivity.dbUtils.isLogoEnabled() && this.logoimg != null && BaseActivity.dbUtils.getLogoPath().length() > 0) {
				                        try {
				                            this.esc.printBitmap(this.logoimg, this.logoimg.getWidth(), 0);
				                        } catch (Exception e) {
				                            e.printStackTrace();
				                        }
				                    } else {
				                        this.esc.feedLines((byte) 1);
				                    }
				                    this.esc.setPrintModes(FontType.FONTB, ToggleState.OFF, ToggleState.ON, ToggleState.ON, ToggleState.OFF);
				                    this.esc.addText(crCompany.getString(3));
				                    this.esc.newLine();
				                    this.esc.setPrintModes(FontType.FONTA, ToggleState.OFF, ToggleState.OFF, ToggleState.OFF, ToggleState.OFF);
				                    if (crCompany.getString(4).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(4));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(5).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(5));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(6).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(6));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(7).trim().length() > 0) {
				                        this.esc.addText("PIN " + crCompany.getString(7));
				                        this.esc.newLine();
				                    }
				                    String mob = "";
				                    if (crCompany.getString(16).trim().length() > 0) {
				                        mob = crCompany.getString(16).trim();
				                    }
				                    if (crCompany.getString(18).trim().length() > 0) {
				                        if (mob.trim().length() > 0) {
				                            mob = mob + "," + crCompany.getString(18).trim();
				                        } else {
				                            mob = crCompany.getString(18).trim();
				                        }
				                    }
				                    if (mob.trim().length() > 0) {
				                        this.esc.addText(mob);
				                        this.esc.newLine();
				                    }
				                    mob = "";
				                    if (crCompany.getString(8).trim().length() > 0) {
				                        mob = crCompany.getString(8).trim();
				                    }
				                    if (crCompany.getString(9).trim().length() > 0) {
				                        if (mob.trim().length() > 0) {
				                            mob = mob + "," + crCompany.getString(9).trim();
				                        } else {
				                            mob = crCompany.getString(9).trim();
				                        }
				                    }
				                    if (mob.trim().length() > 0) {
				                        this.esc.addText(mob);
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(10).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(10));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(12).trim().length() > 0) {
				                        this.esc.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
				                        this.esc.newLine();
				                    }
				                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
				                        this.esc.addText("EXCISE NO:" + crCompany.getString(39));
				                        this.esc.newLine();
				                    }
				                    this.esc.addText("PRODUCTION");
				                    this.esc.newLine();
				                    sb.delete(0, sb.length());
				                    this.esc.setAlignment(Alignment.LEFT);
				                    sb.append(this.seperator);
				                    sb.append("NO." + crMaster.getString(0) + "\n");
				                    // The production layout is 48 columns wide, so DATE and TIME
				                    // take 24 each. This differs from the 21+21 split on the
				                    // physical stock receipt.
				                    sb.append(String.format("%-24s", new Object[]{"DATE " + crMaster.getString(1)}));
				                    sb.append(String.format("%24s", new Object[]{"TIME " + crMaster.getString(2)}) + "\n");
				                    sb.append(this.seperator);
				                    sb.append(String.format("%-10s", new Object[]{"Godown : "}));
				                    sb.append(crMaster.getString(3) + "\n");
				                    // Format widths are minimums only. "Item Name : " is longer
				                    // than 10 characters and prints in full with no padding.
				                    sb.append(String.format("%-10s", new Object[]{"Item Name : "}));
				                    sb.append(crMaster.getString(5) + "\n");
				                    sb.append(String.format("%-10s", new Object[]{"BOM : "}));
				                    sb.append(crMaster.getString(10) + "\n");
				                    sb.append(String.format("%-10s", new Object[]{"PRD QTY : "}));
				                    // Decimal places follow the unit the production quantity is recorded in
				                    sb.append(String.format("%." + (crMaster.getString(9).trim().equals(crMaster.getString(13)) ? crMaster.getInt(16) : (crMaster.getString(9).trim().equals(crMaster.getString(14)) ? crMaster.getInt(17) : crMaster.getInt(18))) + "f", new Object[]{Double.valueOf(crMaster.getDouble(8))}) + "\n");
				                    sb.append(this.seperator);
				                    // These header widths add up to 10+7+9+9+13 = 48, matching the
				                    // detail rows below. Changing one width means changing the
				                    // matching row format too.
				                    sb.append(String.format("%-10s", new Object[]{"Item Name"}));
				                    sb.append(String.format("%-7s", new Object[]{"%Cost"}));
				                    sb.append(String.format("%9s", new Object[]{"Qty"}));
				                    sb.append(String.format("%9s", new Object[]{"Rate"}));
				                    sb.append(String.format("%13s", new Object[]{"Total"}) + "\n");
				                    sb.append(this.seperator);
				                    sb.append("Components\n");
				                    sb.append(this.seperator);
				                    // Each component prints its name on a 48-column line, then
				                    // qty, rate and total on the next line, indented 17 blanks to
				                    // sit under the header's Qty column.
				                    for (int i = 0; i < crDetailsComponent.getCount(); i++) {
				                        crDetailsComponent.moveToPosition(i);
				                        sb.append(String.format("%-48s", new Object[]{crDetailsComponent.getString(0)}) + "\n");
				                        sb.append(String.format("%-17s", new Object[]{""}));
				                        // Quantity decimals follow the row's own unit. BOMItemUnit
				                        // matching FirstUnit uses MUNOD, matching SecondUnit uses
				                        // ALTUNOD, and any other unit falls through to TUNOD. For
				                        // example, unit "KG" equal to FirstUnit with MUNOD 3 and
				                        // qty 2.5 gives "2.500", right-aligned in 9 columns.
				                        sb.append(String.format("%9s", new Object[]{String.format("%." + (crDetailsComponent.getString(2).trim().equals(crDetailsComponent.getString(6)) ? crDetailsComponent.getInt(9) : (crDetailsComponent.getString(2).trim().equals(crDetailsComponent.getString(7)) ? crDetailsComponent.getInt(10) : crDetailsComponent.getInt(11))) + "f", new Object[]{Double.valueOf(crDetailsComponent.getDouble(1))})}));
				                        // Rates and totals use currencyNOD decimals, which start
				                        // at 2.
				                        sb.append(String.format("%9s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crDetailsComponent.getDouble(3))})}));
				                        sb.append(String.format("%13s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crDetailsComponent.getDouble(5))})}) + "\n");
				                    }
				                    crDetailsComponent.close();
				                    sb.append(this.seperator);
				                    sb.append("By_Products/Scraps\n");
				                    sb.append(this.seperator);
				                    for (int i = 0; i < crDetails.getCount(); i++) {
				                        crDetails.moveToPosition(i);
				                        sb.append(String.format("%-48s", new Object[]{crDetails.getString(0)}) + "\n");
				                        sb.append(String.format("%-10s", new Object[]{""}));
				                        sb.append(String.format("%7s", new Object[]{MRApplication.decimal.format(crDetails.getDouble(12))}));
				                        // By-product rows first print UnitRate (%Cost) in 7
				                        // columns after 10 blanks. The quantity then uses the same
				                        // unit-to-decimals rule as the component rows, so the row
				                        // still spans 10+7+9+9+13 = 48 columns.
				                        sb.append(String.format("%9s", new Object[]{String.format("%." + (crDetails.getString(2).trim().equals(crDetails.getString(6)) ? crDetails.getInt(9) : (crDetails.getString(2).trim().equals(crDetails.getString(7)) ? crDetails.getInt(10) : crDetails.getInt(11))) + "f", new Object[]{Double.valueOf(crDetails.getDouble(1))})}));
				                        sb.append(String.format("%9s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crDetails.getDouble(3))})}));
				                        sb.append(String.format("%13s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crDetails.getDouble(5))})}) + "\n");
				                    }
				                    crDetails.close();
				                    sb.append(this.seperator);
				                    sb.append(String.format("%-20s", new Object[]{"Total Add.Cost"}));
				                    sb.append(String.format("%27s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crMaster.getDouble(20))})}) + "\n");
				                    sb.append(String.format("%-20s", new Object[]{"Total Effective Cost"}));
				                    // The extra newline leaves a blank line between the cost
				                    // breakdown and the production cost lines.
				                    sb.append(String.format("%27s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crMaster.getDouble(19))})}) + "\n\n");
				                    sb.append(String.format("%-20s", new Object[]{"Total Production Cost"}));
				                    sb.append(String.format("%27s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crMaster.getDouble(21))})}) + "\n");
				                    sb.append(String.format("%-20s", new Object[]{"Rate of Primary Item"}));
				                    // Rate is total production cost divided by PRDQty, rounded to
				                    // currencyNOD places, then suffixed with the production unit.
				                    // For example, 1250.00 / 50 with unit "KG" prints "25.00/KG",
				                    // right-aligned in 27 columns.
				                    sb.append(String.format("%27s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(BaseActivity.dbUtils.roundOff(crMaster.getDouble(21) / crMaster.getDouble(8), this.currencyNOD))}) + "/" + crMaster.getString(9).trim()}) + "\n");
				                    sb.append(this.seperator);
				                    this.esc.addText(sb.toString());
				                    sb.delete(0, sb.length());
				                    if (BaseActivity.dbUtils.isNarrationEnabled() && crMaster.getString(22).trim().length() > 0) {
				                        this.esc.newLine();
				                        this.esc.addText("Narration : " + crMaster.getString(22).trim());
				                    }
				                    if (BaseActivity.dbUtils.isPrintedOnEnabled()) {
				                        this.esc.newLine();
				                        this.esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
				                    }
				                }
				                crMaster.close();
				            }
				            this.esc.feedLines((byte) 1);
				            return true;
				        } catch (Exception exception) {
				            this.tvMessage.setText(exception.toString());
				            return false;
				        }
				    }

}
