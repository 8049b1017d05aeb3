package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds 48-column plain-text vouchers for physical stock and production entries into forcheck,
 * using the voucher ID and the company row in crCompany.
 */
public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {
    private int ID;

    private String seperator = "";

    private Cursor crCompany = null;

    /**
     * Holds the finished voucher text. Only creatPhysicalStockData empties it before building.
     */
    StringBuilder forcheck = new StringBuilder();

    private ApplicationPermissions permissions;

    /**
     * Decimal places used for every money figure (rates, totals, costs).
     */
    private int currencyNOD = 2;
    private TextView tvMessage;


    /**
     * Returns true even when no master row matches ID; forcheck is then left empty.
     */
    private boolean creatPhysicalStockData() {

        StringBuilder Buffer2 = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {
            // The master row is filtered by CompanyId as well as _id, but the detail rows are
            // matched on MID alone.
            Cursor crPhyMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =?" +
                            " and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});

            Cursor crPhyDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",
                    new String[]{String.valueOf(ID)});

            if (crPhyMaster != null) {
                if (crPhyMaster.getCount() > 0) {
                    Buffer2.delete(0, Buffer2.length());
                    // crCompany must already be open on a row with at least 40 columns. A NULL
                    // text column makes trim() throw, which lands in the catch below.
                    crCompany.moveToPosition(0);
                    crPhyMaster.moveToPosition(0);

                    // Every header line is centred to 48 characters, the full line width used
                    // throughout this class.
                    Buffer2.append(StringUtils.center(crCompany.getString(3), 48) + "\n");		//CompanyName

                    if (crCompany.getString(4).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(4), 48) + "\n");	//Address1
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(5), 48) + "\n");	//Address2
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(6), 48) + "\n");	//Address3
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        Buffer2.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");	//PinNo
                    }

                    // City and State are joined with a comma, for example "A" and "B" give "A,B".
                    // The line is left out when both are blank.
                    String City_State = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        City_State = crCompany.getString(16).trim();
                    }//City

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (City_State.trim().length() > 0) {
                            City_State = City_State + "," + crCompany.getString(18).trim();
                        } else {
                            City_State = crCompany.getString(18).trim();
                        }

                    }//State

                    if (City_State.trim().length() > 0) {
                        Buffer2.append(StringUtils.center(City_State, 48) + "\n");
                    }

                    // Country and PhoneNo are joined the same way as City and State.
                    String Country_PhoneNo = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Country_PhoneNo = crCompany.getString(8).trim();
                    }//Country

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Country_PhoneNo.trim().length() > 0) {
                            Country_PhoneNo = Country_PhoneNo + "," + crCompany.getString(9).trim();
                        } else {
                            Country_PhoneNo = crCompany.getString(9).trim();
                        }

                    }//PhoneNo

                    if (Country_PhoneNo.trim().length() > 0) {
                        Buffer2.append(StringUtils.center(Country_PhoneNo, 48) + "\n");
                    }


                    if (crCompany.getString(10).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");    //Email
                    }
                    // The label for the tax number depends on permissions.gstTax; the value itself
                    // is the same column.
                    if (crCompany.getString(12).trim().length() > 0) {
                        Buffer2.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    // Column 39 is read only when permissions.EXCS is 1, so it is not touched
                    // otherwise.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            Buffer2.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");    //Excise
                        }
                    }

                    Buffer2.append("\n");


                    Buffer2.append(String.format("PHYSICAL STOCK", 48) + "\n");
                    Buffer2.append(seperator);

                    Buffer2.append("NO." + crPhyMaster.getString(0) + "\n");

                    // Two halves of 24 make up one 48-character line: the date on the left, the
                    // time right-aligned.
                    Buffer2.append(String.format("%-24s", "DATE " + crPhyMaster.getString(1)));

                    Buffer2.append(String.format("%24s", "TIME " + crPhyMaster.getString(2)) + "\n");

                    Buffer2.append(seperator);

                    // %s pads but never truncates. The 9-character label gets one space, and
                    // longer values simply run on.
                    Buffer2.append(String.format("%-10s", "Godwon : "));
                    Buffer2.append(crPhyMaster.getString(3) + "\n");
                    Buffer2.append(String.format("%-15s", "No Of Items : "));
                    // The item count comes from the detail cursor, read before the loop walks it.
                    Buffer2.append(crPhyDetails.getCount() + "\n");

                    // Column widths 4+30+7+7 add up to the 48-character line.
                    Buffer2.append(String.format("%-4s", "Sln"));
                    Buffer2.append(String.format("%-30s", "ItemName"));
                    Buffer2.append(String.format("%7s", "Qty"));
                    Buffer2.append(String.format("%7s", "Unit"));


                    Buffer2.append("\n");
                    Buffer2.append(seperator);

                    // Each item takes two lines: the serial number and name, then Qty and Unit
                    // pushed 34 spaces right under their headers.
                    for (int i = 0; i < crPhyDetails.getCount(); i++) {
                        int res = i + 1;
                        crPhyDetails.moveToPosition(i);
                        // Serial numbers of four or more digits fill the 4-character field and
                        // shift the name right.
                        Buffer2.append(String.format("%-4s", "" + res));
                        Buffer2.append(String.format("%-44s", crPhyDetails.getString(1)) + "\n");

                        Buffer2.append(String.format("%34s", ""));
                        Buffer2.append(String.format("%7s", MRApplication.decimal.format(crPhyDetails.getDouble(2))));
                        Buffer2.append(String.format("%7s", crPhyDetails.getString(4).trim()));

                        Buffer2.append("\n");
                    }


                    Buffer2.append(seperator);

                    crPhyDetails.close();

                    if (dbUtils.K1()) {
                        if (crPhyMaster.getString(4).trim().length() > 0) {
                            Buffer2.append("\n");
                            Buffer2.append("Narration : " + crPhyMaster.getString(4).trim());
                        }
                    }
                    if (dbUtils.e2()) {
                        Buffer2.append("\n");
                        Buffer2.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crPhyMaster.close();
            }

            // Text reaches forcheck only after the whole voucher is built, so an exception leaves
            // forcheck empty here.
            forcheck.append(Buffer2);

            // append copied the characters, so clearing Buffer2 does not affect forcheck.
            Buffer2.delete(0, Buffer2.length());

            return true;
        } catch (Exception ex) {
            // Any failure, including a NULL column, shows the exception text and returns false.
            tvMessage.setText(ex.toString());
            return false;
        }

    }

    private boolean creatProductionData() {

        StringBuilder Buffer2 = new StringBuilder();

        try {

            Cursor crProMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit," +
                            "PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit," +
                            "MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration " +
                            "from ProductionMaster  where _id =?" +
                            " and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});

            // Rows are split on BOMItemType. A NULL type matches neither query, because NOT
            // applied to a NULL comparison is still NULL in SQL.
            Cursor crBOM = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
                            "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate " +
                            "from ProductionDetails  where MID=? and BOMItemType='Component'",
                    new String[]{String.valueOf(ID)});

            Cursor crBYProduct = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
                            "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate " +
                            "from ProductionDetails  where MID=? and NOT BOMItemType='Component'",
                    new String[]{String.valueOf(ID)});

            if (crProMaster != null) {
                if (crProMaster.getCount() > 0) {
                    Buffer2.delete(0, Buffer2.length());
                    crCompany.moveToPosition(0);
                    crProMaster.moveToPosition(0);
                    crCompany.moveToPosition(0);
                    Buffer2.append(StringUtils.center(crCompany.getString(3), 48) + "\n");		//CompanyName

                    if (crCompany.getString(4).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(4), 48) + "\n");	//Address1
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(5), 48) + "\n");	//Address2
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(6), 48) + "\n");	//Address3
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        Buffer2.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");	//PinNo
                    }

                    String City_State = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        City_State = crCompany.getString(16).trim();
                    }//City

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (City_State.trim().length() > 0) {
                            City_State = City_State + "," + crCompany.getString(18).trim();
                        } else {
                            City_State = crCompany.getString(18).trim();
                        }

                    }//State

                    if (City_State.trim().length() > 0) {
                        Buffer2.append(StringUtils.center(City_State, 48) + "\n");
                    }

                    String Country_PhoneNo = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Country_PhoneNo = crCompany.getString(8).trim();
                    }//Country

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Country_PhoneNo.trim().length() > 0) {
                            Country_PhoneNo = Country_PhoneNo + "," + crCompany.getString(9).trim();
                        } else {
                            Country_PhoneNo = crCompany.getString(9).trim();
                        }

                    }//PhoneNo

                    if (Country_PhoneNo.trim().length() > 0) {
                        Buffer2.append(StringUtils.center(Country_PhoneNo, 48) + "\n");
                    }


                    if (crCompany.getString(10).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");    //Email
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        Buffer2.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            Buffer2.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");    //Excise
                        }
                    }

                    Buffer2.append("\n");

                    Buffer2.append(StringUtils.center("PRODUCTION", 48) + "\n");
                    Buffer2.append(seperator);

                    Buffer2.append("NO." + crProMaster.getString(0) + "\n");

                    Buffer2.append(String.format("%-24s", "DATE " + crProMaster.getString(1)));

                    Buffer2.append(String.format("%24s", "TIME " + crProMaster.getString(2)) + "\n");

                    Buffer2.append(seperator);

                    Buffer2.append(String.format("%-10s", "Godown : "));
                    Buffer2.append(crProMaster.getString(3) + "\n");
                    // "Item Name : " is 12 characters, longer than the 10-character field, so this
                    // value starts two columns later than the Godown value.
                    Buffer2.append(String.format("%-10s", "Item Name : "));
                    Buffer2.append(crProMaster.getString(5) + "\n");
                    Buffer2.append(String.format("%-10s", "BOM : "));
                    Buffer2.append(crProMaster.getString(10) + "\n");
                    // The quantity's decimals come from the unit it is stored in. If PRDUnit
                    // matches FirstUnit, MUNOD is used; if it matches SecondUnit, ALTUNOD;
                    // otherwise TUNOD. With ALTUNOD 3, a quantity of 12.5 prints as "12.500".
                    Buffer2.append(String.format("%-10s", "PRD QTY : "));
                    {
                        // decimals follow the unit the quantity is stored in
                        Buffer2.append(String.format("%." +
                                (crProMaster.getString(9).trim().equals(crProMaster.getString(13)) ?
                                        crProMaster.getInt(16) :
                                        ((crProMaster.getString(9).trim().equals(crProMaster.getString(14)) ?
                                                crProMaster.getInt(17) :
                                                crProMaster.getInt(18)
                                        )))
                                + "f", crProMaster.getDouble(8)) + "\n");
                    }

                    Buffer2.append(seperator);
                    // Header widths 10+7+9+9+13 add up to 48.
                    Buffer2.append(String.format("%-10s", "Item Name"));

                    Buffer2.append(String.format("%-7s", "%Cost"));
                    Buffer2.append(String.format("%9s", "Qty"));
                    Buffer2.append(String.format("%9s", "Rate"));
                    Buffer2.append(String.format("%13s", "Total"));

                    Buffer2.append("\n");
                    Buffer2.append(seperator);

                    Buffer2.append("Components\n");

                    {

                        Buffer2.append(seperator);

                        for (int i = 0; i < crBOM.getCount(); i++) {

                            crBOM.moveToPosition(i);
                            // The item name gets its own line, padded to the full width.
                            Buffer2.append(String.format("%-48s", crBOM.getString(0)) + "\n");
                            // The 17 spaces cover the Item Name and %Cost columns, so component
                            // rows leave %Cost blank.
                            Buffer2.append(String.format("%-17s", ""));
                            // The same unit-to-decimals rule as PRD QTY applies, using this row's
                            // unit columns.
                            Buffer2.append(String.format("%9s",
                                    String.format("%." +
                                            (crBOM.getString(2).trim().equals(crBOM.getString(6)) ?
                                                    crBOM.getInt(9) :
                                                    ((crBOM.getString(2).trim().equals(crBOM.getString(7)) ?
                                                            crBOM.getInt(10) :
                                                            crBOM.getInt(11)
                                                    )))
                                            + "f", crBOM.getDouble(1))));
                            Buffer2.append(String.format("%9s", String.format("%."+currencyNOD+"f", crBOM.getDouble(3))));
                            Buffer2.append(String.format("%13s", String.format("%."+currencyNOD+"f", crBOM.getDouble(5))));
                            Buffer2.append("\n");
                        }
                    }


                    Buffer2.append(seperator);

                    Buffer2.append("By_Products/Scraps\n");

                    {
                        Buffer2.append(seperator);

                        for (int i = 0; i < crBYProduct.getCount(); i++) {

                            crBYProduct.moveToPosition(i);

                            Buffer2.append(String.format("%-48s", crBYProduct.getString(0)) + "\n");
                            Buffer2.append(String.format("%-10s", ""));
                            // The %Cost column shows UnitRate and appears only for by-products and
                            // scraps.
                            Buffer2.append(String.format("%-7s", MRApplication.decimal.format(crBYProduct.getDouble(12))));
                            Buffer2.append(String.format("%9s", String.format("%."+
                                    (crBYProduct.getString(2).trim().equals(crBYProduct.getString(6)) ?
                                            crBYProduct.getInt(9) :
                                            ((crBYProduct.getString(2).trim().equals(crBYProduct.getString(7)) ?
                                                    crBYProduct.getInt(10) :
                                                    crBYProduct.getInt(11)
                                            )))

                                    +"f", crBYProduct.getDouble(1))));
                            Buffer2.append(String.format("%9s", String.format("%."+currencyNOD+"f", crBYProduct.getDouble(3))));
                            Buffer2.append(String.format("%13s", String.format("%."+currencyNOD+"f", crBYProduct.getDouble(5))));
                            Buffer2.append("\n");

                        }
                    }


                    Buffer2.append(seperator);

                    // A 20-character label plus a 27-character value gives 47 characters per cost
                    // line.
                    Buffer2.append(String.format("%-20s", "Add.Cost"));
                    Buffer2.append(String.format("%27s", String.format("%."+currencyNOD+"f", crProMaster.getDouble(20))));
                    Buffer2.append("\n");
                    Buffer2.append(String.format("%-20s", "Eff.Cost"));
                    Buffer2.append(String.format("%27s", String.format("%."+currencyNOD+"f", crProMaster.getDouble(19))));
                    Buffer2.append("\n\n");
                    Buffer2.append(String.format("%-20s", "Total.Cost"));
                    Buffer2.append(String.format("%27s", String.format("%."+currencyNOD+"f", crProMaster.getDouble(21))));
                    Buffer2.append("\n");
                    Buffer2.append(String.format("%-20s", "Rate.Item"));
                    // Rate per item is TotalProductionCost divided by PRDQty, printed with
                    // currencyNOD decimals and followed by "/" and the production unit. For
                    // example, 250 over 4 gives "62.50/" plus the unit. A PRDQty of zero produces
                    // a non-finite double rather than an exception.
                    Buffer2.append(String.format("%27s", String.format("%."+currencyNOD+"f",
                            dbUtils.c5(crProMaster.getDouble(21)/crProMaster.getDouble(8),currencyNOD)) + "/" + crProMaster.getString(9).trim()));
                    Buffer2.append("\n");

                    Buffer2.append(seperator);

                    crBOM.close();
                    crBYProduct.close();


                    if (dbUtils.K1()) {
                        if (crProMaster.getString(22).trim().length() > 0) {
                            Buffer2.append("\n");
                            Buffer2.append("Narration : " + crProMaster.getString(22).trim() + "\n");
                        }
                    }
                    if (dbUtils.e2()) {
                        Buffer2.append("\n");
                        Buffer2.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crProMaster.close();
            }

            // Appends after whatever forcheck already holds, because this method does not clear it
            // first.
            forcheck.append(Buffer2);

            Buffer2.delete(0, Buffer2.length());

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

    }

}
