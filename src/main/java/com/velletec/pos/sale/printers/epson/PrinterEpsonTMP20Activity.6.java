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

public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener,ReceiveListener {

    /**
     * Static and shared by every instance; both builders only queue commands into its buffer and
     * never send them. If it is null, the exception is caught, shown in tvMessage, and the builder
     * returns false.
     */
    public static Printer mPrinter = null;
    /**
     * Matches _id in the master tables and MID in the detail tables.
     */
    private int ID  = 0;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    /**
     * Appended as a whole line with text written straight after it (as in "NO."), so it must end
     * with its own line break; the default "" prints no separator lines.
     */
    private String seperator = "";
    /**
     * Read at row 0 only and indexed up to column 39, so it must be open and hold at least one row
     * with 40 columns before either builder runs.
     */
    private Cursor crCompany = null;
    /**
     * Decimals for money amounts; with 2, a rate of 45 prints "45.00".
     */
    private int currencyNOD = 2;
    private Bitmap logoimg = null;

    /**
     * Builds the physical stock receipt for voucher ID. It returns true also when no voucher row
     * matches, in which case only the alignment is queued. It returns false on any exception, with
     * the message shown in tvMessage.
     */
    private  boolean creatPhysicalStockData() {
        StringBuilder textData = new StringBuilder();
        try{

            //*** PrintData
            mPrinter .addTextAlign(1);
            Cursor mCursor = db.rawQuery("Select "
                            + "VoucherNo"                                                  // 0
                            + ",STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate"           // 1
                            + ",STRFTIME('%H:%M',VoucherDate) as VoucherTime"              // 2
                            + ",fromGodown"                                                // 3
                            + ",Narration"                                                 // 4
                            +" from PhysicalStockMaster "
                            +" where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),dbUtils.T()});

            // Details are matched by MID alone; only the master query is restricted to the company
            // from dbUtils.T().
            Cursor mCursorForDetails= db.rawQuery("Select "
                            + "ItemID"                 // 0
                            + ",ItemName"              // 1
                            + ",Qty"                   // 2
                            + ",EQty"                  // 3
                            + ",Unit"                  // 4
                            +" from PhysicalStockDetails "
                            +" where MID=?",
                    new String[]{String.valueOf(ID)});

            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // Both cursors start unpositioned, so they must be moved to row 0 before any
                    // getString.
                    crCompany.moveToPosition(0);
                    mCursor.moveToPosition(0);
                    mPrinter .addTextAlign(1);

                    // The logo needs all three conditions; a null logoimg never reaches addImage.
                    if(dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0 ){
                        try {

                            // A failing logo is only logged, so the text part of the receipt still
                            // prints.
                            mPrinter .addImage(logoimg, 0, 0,
                                    logoimg.getWidth(),
                                    logoimg.getHeight(),
                                    1,
                                    0,
                                    0,
                                    -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // The company name is queued straight to the printer at double size, then the
                    // size returns to 1x1 before the address block is built.
                    mPrinter.addTextSize(2, 2);
                    // The third argument is emphasis, so the name and address print bold until the
                    // style is reset below.
                    mPrinter .addTextStyle( 0, 0, 1, 0);
                    mPrinter .addText(crCompany.getString(3) + "\n");// 3
                    mPrinter.addTextSize(1, 1);
                    // Empty company fields are skipped so they leave no blank lines. A NULL column
                    // gives a null string, and trim() then throws, which aborts the whole print
                    // with false.
                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4) + "\n");
                    }// 4
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5) + "\n");
                    }// 5
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6) + "\n");
                    }// 6
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }// 7

                    // Joins columns 16 and 18 with a comma, as in "A" and "B" giving "A,B"; only
                    // one present gives that one alone, and none omits the line.
                    String locality = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        locality = crCompany.getString(16).trim();
                    }// 16
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (locality.trim().length() > 0) {
                            locality = locality + "," + crCompany.getString(18).trim();

                        } else {
                            locality = crCompany.getString(18).trim();
                        }
                    }// 18
                    if (locality.trim().length() > 0) {
                        textData.append(locality + "\n");
                    }


                    // Same joining rule for columns 8 and 9.
                    locality = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        locality = crCompany.getString(8).trim();
                    }// 8
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (locality.trim().length() > 0) {
                            locality = locality + "," + crCompany.getString(9).trim();
                        } else {
                            locality = crCompany.getString(9).trim();
                        }
                    }// 9

                    if (locality.trim().length() > 0) {
                        textData.append(locality + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }// 10
                    if (crCompany.getString(12).trim().length() > 0) {
                        // permissions.gstTax of 1 labels the tax number "GSTIN ", and any other
                        // value labels it "TRN ".
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim() + "\n");
                    }// 12
                    if (permissions.EXCS == 1
                            && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim()
                                + "\n");
                    }// 39
                    textData.append("\n");
                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());

                    // Turns bold off for the voucher title.
                    mPrinter.addTextStyle(0,
                            0,
                            0,
                            0);
                    textData.append("PHYSICAL STOCK" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // The body is left-aligned; all widths below assume 42 characters per line.
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);

                    textData.append("NO." + mCursor.getString(0) + "\n");
                    // Left half padded to 21 and time right-aligned in 21, so together they fill
                    // one 42-character line; longer values push the time onto the next line.
                    textData.append(String.format("%-21s", "DATE "+ mCursor.getString(1)));
                    textData.append(String.format("%21s", "TIME " + mCursor.getString(2)) + "\n");
                    textData.append(seperator);

                    textData.append(String.format("%-10s", "Godwon : "));
                    textData.append(mCursor.getString(3) + "\n");// 3

                    textData.append(String.format("%-15s", "No Of Items : "));
                    // The count of detail rows is printed above the rows themselves.
                    textData.append(mCursorForDetails.getCount() + "\n");
                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    // Bold only for the column header line.
                    mPrinter.addTextStyle(0,
                            0,
                            1,
                            0);
                    mPrinter.addTextSize(1, 1);
                    // Header widths 4+26+7+5 equal 42 and match the rows: the serial and name line
                    // is 4+38, and the second line's 30 blanks put Qty under the "Qty" heading.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-26s", "ItemName"));
                    textData.append(String.format("%7s", "Qty"));
                    textData.append(String.format("%5s", "Unit")+"\n");


                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0,
                            0,
                            0,
                            0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    for (int k = 0; k < mCursorForDetails.getCount(); k++) {
                        mCursorForDetails.moveToPosition(k);
                        // Serial numbers start at 1.
                        int kk = k + 1;
                        textData.append(String.format("%-4s","" + kk));
                        textData.append(String.format("%-38s",mCursorForDetails.getString(1))+"\n");// 1
                        textData.append(String.format("%30s",""));
                        textData.append(String.format("%7s", MRApplication.decimal.format(mCursorForDetails.getDouble(2))));// 2
                        // The unit is right-aligned in 5; a longer unit pushes the line past 42
                        // characters.
                        textData.append(String.format("%5s", mCursorForDetails.getString(4).trim())+"\n");// 4

                    }

                    textData.append(seperator);
                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());
                    mCursorForDetails.close();
                    // Narration is printed only when dbUtils.K1() allows it and the text is not
                    // blank.
                    if(dbUtils.K1() && mCursor.getString(4).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + mCursor.getString(4).trim());
                    }// 4

                    if (dbUtils.e2()) {
                        mPrinter.addFeedLine(1);
                        // Uses the device clock at print time, not the voucher date.
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }



                }
                mCursor.close();

            }
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds the production receipt for voucher ID with a header, the components, the by-products
     * or scraps, and cost totals; true/false follow the same rules as the physical stock builder.
     */
    private boolean creatProductionData() {
        StringBuilder textData = new StringBuilder();
        try{

            //*** PrintData
            Cursor mCursor = db.rawQuery("Select "
                            + "VoucherNo"                                                  // 0
                            + ",STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate"           // 1
                            + ",STRFTIME('%H:%M',VoucherDate) as VoucherTime"              // 2
                            + ",Godown"                     // 3
                            + ",PRDItemID"                  // 4
                            + ",PRDItemName"                // 5
                            + ",EPRDQty"                    // 6
                            + ",SelectedUnit"               // 7
                            + ",PRDQty"                     // 8
                            + ",PRDUnit"                    // 9
                            + ",BOMName"                    // 10
                            + ",BatchName"                  // 11
                            + ",ExpiryDate"                 // 12
                            + ",FirstUnit"                  // 13
                            + ",SecondUnit"                 // 14
                            + ",ThirdUnit"                  // 15
                            + ",MUNOD"                      // 16
                            + ",ALTUNOD"                    // 17
                            + ",TUNOD"                      // 18
                            + ",EffectiveCost"              // 19
                            + ",AdditionalCost"             // 20
                            + ",TotalProductionCost"        // 21
                            + ",Narration"                  // 22
                            +" from ProductionMaster "
                            +" where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),dbUtils.T()});

            Cursor mCursorForDetails= db.rawQuery("Select "
                            + "BOMItemName"                 // 0
                            + ",BOMItemQty"                 // 1
                            + ",BOMItemUnit"                // 2
                            + ",BOMItemRate"                // 3
                            + ",BOMItemType"                // 4
                            + ",TotalAMT"                   // 5
                            + ",FirstUnit"                  // 6
                            + ",SecondUnit"                 // 7
                            + ",ThirdUnit"                  // 8
                            + ",MUNOD"                      // 9
                            + ",ALTUNOD"                    // 10
                            + ",TUNOD"                      // 11
                            + ",UnitRate"                   // 12
                            +" from ProductionDetails "
                            +" where MID=? and BOMItemType='Component'",
                    new String[]{String.valueOf(ID)});

            // Everything whose BOMItemType is not 'Component' lands here; rows with a NULL
            // BOMItemType match neither this query nor the components query, so they appear in
            // neither list.
            Cursor mCursorForByProducts= db.rawQuery("Select "
                            + "BOMItemName"                 // 0
                            + ",BOMItemQty"                 // 1
                            + ",BOMItemUnit"                // 2
                            + ",BOMItemRate"                // 3
                            + ",BOMItemType"                // 4
                            + ",TotalAMT"                   // 5
                            + ",FirstUnit"                  // 6
                            + ",SecondUnit"                 // 7
                            + ",ThirdUnit"                  // 8
                            + ",MUNOD"                      // 9
                            + ",ALTUNOD"                    // 10
                            + ",TUNOD"                      // 11
                            + ",UnitRate"                   // 12
                            +" from ProductionDetails "
                            +" where MID=? and NOT BOMItemType='Component'",
                    new String[]{String.valueOf(ID)});

            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    mCursor.moveToPosition(0);
                    mPrinter .addTextAlign(1);
                    if(dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0 ){
                        try {

                            mPrinter .addImage(logoimg, 0, 0,
                                    logoimg.getWidth(),
                                    logoimg.getHeight(),
                                    1,
                                    0,
                                    0,
                                    -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                    mPrinter.addTextSize(2, 2);
                    mPrinter .addTextStyle( 0, 0, 1, 0);
                    mPrinter .addText(crCompany.getString(3) + "\n");// 3
                    mPrinter.addTextSize(1, 1);
                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4) + "\n");
                    }// 4
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5) + "\n");
                    }// 5
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6) + "\n");
                    }// 6
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }// 7

                    String locality = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        locality = crCompany.getString(16).trim();
                    }// 16
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (locality.trim().length() > 0) {
                            locality = locality + "," + crCompany.getString(18).trim();

                        } else {
                            locality = crCompany.getString(18).trim();
                        }
                    }// 18
                    if (locality.trim().length() > 0) {
                        textData.append(locality + "\n");
                    }


                    locality = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        locality = crCompany.getString(8).trim();
                    }// 8
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (locality.trim().length() > 0) {
                            locality = locality + "," + crCompany.getString(9).trim();
                        } else {
                            locality = crCompany.getString(9).trim();
                        }
                    }// 9

                    if (locality.trim().length() > 0) {
                        textData.append(locality + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }// 10
                    if (crCompany.getString(12).trim().length() > 0) {
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim() + "\n");
                    }// 12
                    if (permissions.EXCS==1
                            && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim()
                                + "\n");
                    }// 39
                    textData.append("\n");
                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0,
                            0,
                            0,
                            0);
                    textData.append("PRODUCTION" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    textData.append("NO." + mCursor.getString(0) + "\n");
                    // Unlike the physical stock receipt, the date and time each take their own
                    // line.
                    textData.append(String.format("%-42s","DATE "+ mCursor.getString(1))+"\n");
                    textData.append(String.format("%-42s","TIME " + mCursor.getString(2)) + "\n");
                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Godown : "));
                    textData.append(mCursor.getString(3) + "\n");// 3
                    textData.append(String.format("%-10s", "Item Name : "));
                    textData.append(mCursor.getString(5) + "\n");// 5
                    textData.append(String.format("%-10s", "BOM : "));
                    textData.append(mCursor.getString(10) + "\n");// 10
                    textData.append(String.format("%-10s", "PRD QTY : "));
                    // decimals follow the unit the quantity is stored in
                    textData.append(String.format("%." + (mCursor.getString(9).trim().equals(mCursor.getString(13))? mCursor.getInt(16):(mCursor.getString(9).trim().equals(mCursor.getString(14))? mCursor.getInt(17):mCursor.getInt(18)) ) + "f"
                            , mCursor.getDouble(8))+"\n");// 8
                    textData.append(seperator);
                    // The item name gets its own line; the figures line is 4 blanks, %Cost 7, Qty
                    // 9, Rate 9 and Total 13, which is 42 columns.
                    textData.append(String.format("%-42s","Item Name")+"\n");
                    textData.append(String.format("%-4s",""));
                    textData.append(String.format("%-7s","%Cost"));
                    textData.append(String.format("%9s","Qty"));
                    textData.append(String.format("%9s","Rate"));
                    textData.append(String.format("%13s","Total"));
                    textData.append("\n");
                    textData.append(seperator);
                    textData.append("Components"+"\n");
                    textData.append(seperator);
                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());




                    for (int k = 0; k < mCursorForDetails.getCount(); k++) {
                        mCursorForDetails.moveToPosition(k);
                        textData.append(String.format("%-42s", mCursorForDetails.getString(0) ) +"\n");// 0
                        // Components have no %Cost value, so 11 blanks cover the 4-blank indent
                        // and the 7-wide %Cost column.
                        textData.append(String.format("%-11s",""));
                        // Same unit rule per row: BOMItemUnit (2) against FirstUnit (6) gives
                        // MUNOD (9), against SecondUnit (7) gives ALTUNOD (10), anything else
                        // gives TUNOD (11).
                        textData.append(String.format("%9s", String.format("%."
                                + (mCursorForDetails.getString(2).trim().equals(mCursorForDetails.getString(6))? mCursorForDetails.getInt(9):(mCursorForDetails.getString(2).trim().equals(mCursorForDetails.getString(7))? mCursorForDetails.getInt(10):mCursorForDetails.getInt(11)) ) + "f"
                                , mCursorForDetails.getDouble(1)) ));// 1
                        textData.append(String.format("%9s", String.format("%." + currencyNOD + "f", (mCursorForDetails.getDouble(3)))));// 3
                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", (mCursorForDetails.getDouble(5)))) +"\n");// 5
                    }

                    textData.append(seperator);
                    textData.append("By_Products/Scraps"+"\n");
                    textData.append(seperator);

                    for (int k = 0; k < mCursorForByProducts.getCount(); k++) {
                        mCursorForByProducts.moveToPosition(k);
                        textData.append(String.format("%-42s", mCursorForByProducts.getString(0) ) +"\n");// 0
                        textData.append(String.format("%-4s",""));
                        // By-products fill the %Cost column with UnitRate (12), which is why they
                        // indent by only 4.
                        textData.append(String.format("%7s", MRApplication.decimal.format(mCursorForByProducts.getDouble(12)) ));// 12
                        textData.append(String.format("%9s", String.format("%."
                                + (mCursorForByProducts.getString(2).trim().equals(mCursorForByProducts.getString(6))? mCursorForByProducts.getInt(9):(mCursorForByProducts.getString(2).trim().equals(mCursorForByProducts.getString(7))? mCursorForByProducts.getInt(10):mCursorForByProducts.getInt(11)) ) + "f"
                                , mCursorForByProducts.getDouble(1)) ));// 1
                        textData.append(String.format("%9s", String.format("%." + currencyNOD + "f", (mCursorForByProducts.getDouble(3)))));// 3
                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", (mCursorForByProducts.getDouble(5)))) +"\n");// 5

                    }
                    textData.append(seperator);
                    // Totals use a 20-character label and a 22-wide value, which is 42 columns.
                    textData.append(String.format("%-20s", "Total Add.Cost"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (mCursor.getDouble(20)))) + "\n");// 20

                    textData.append(String.format("%-20s", "Total Effective Cost"));
                    // The extra line break separates the cost inputs from the production cost
                    // totals.
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (mCursor.getDouble(19)))) + "\n\n");// 19

                    textData.append(String.format("%-20s", "Total Prod.Cost"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (mCursor.getDouble(21)))) + "\n");// 21
                    textData.append(String.format("%-20s", "Rate of Item"));
                    // PRDQty is the divisor, so the rate is per PRDUnit, which is appended after
                    // "/". Example: total cost 250 over PRDQty 4 gives a quotient of 62.5 before
                    // dbUtils.c5, formatted to currencyNOD decimals.
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", dbUtils.c5((mCursor.getDouble(21) / mCursor.getDouble(8)), currencyNOD)) + "/"
                            + mCursor.getString(9).trim()) + "\n");// 21 / 8




                    textData.append(seperator);

                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());



                    mCursorForDetails.close();
                    mCursorForByProducts.close();

                    if(dbUtils.K1() && mCursor.getString(22).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + mCursor.getString(22).trim() + "\n");
                    }// 22



                }
                mCursor.close();

            }
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
