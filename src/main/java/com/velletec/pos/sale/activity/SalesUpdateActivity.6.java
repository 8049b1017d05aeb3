package com.velletec.pos.sale.activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;

public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        SalesItemListRecycleAdapter.OnItemDetailsListner,
        XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
        View.OnFocusChangeListener,View.OnLongClickListener {

    private ApplicationPermissions permissions;

    private EditText etBarcode;

    private TextView btnSchemeOffer;

    private int ID, LID;

    private static LedgerConsigneeAddressData consigneeData;

    private String Email, GSTIN, PinCode, State;

    /**
     * The scheme button is shown only when the SALES module is allowed. It starts with the
     * disabled icon and switches to the active one only if the party LID has a scheme offer.
     */
    private void schemeManagement() {

        if (BaseActivity.dbUtils.isModuleAllowed("SALES")) {

            btnSchemeOffer.setVisibility(View.VISIBLE);

            btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scheme_disabled
                    , 0, 0, 0);

            if (BaseActivity.dbUtils.hasSchemeOffer(LID, 0, 0)) {

                btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scheme
                        , 0, 0, 0);

            }

        } else btnSchemeOffer.setVisibility(View.GONE);

    }

    /**
     * Only the first consignee row for sale ID is read. If there is none, consigneeData stays a
     * fresh object with default field values. The field is static, so the last call from any
     * instance wins.
     */
    private void setConsigneeAddressDetails() {

        consigneeData = new LedgerConsigneeAddressData();

        String query = "SELECT ConsigneeName,Address1,Address2,Address3,City,Country,State" +
                ",PinCode,Email,ContactNo,IFNULL(GSTIN,'') as GSTIN FROM SalesConsigneeAddressDetails where MID=? ";

        Cursor cus = BaseActivity.db.rawQuery(query, new String[]{String.valueOf(ID)});

        if (cus != null) {

            if (cus.getCount() > 0) {

                cus.moveToPosition(0);

                consigneeData.ServerId = 0;
                consigneeData.ConsigneeName = cus.getString(0).trim();
                consigneeData.Address1 = cus.getString(1).trim();
                consigneeData.Address2 = cus.getString(2).trim();
                consigneeData.Address3 = cus.getString(3).trim();
                consigneeData.City = cus.getString(4).trim();
                consigneeData.Country = cus.getString(5).trim();
                consigneeData.State = cus.getString(6).trim();
                consigneeData.PinCode = cus.getString(7).trim();
                consigneeData.Email = cus.getString(8).trim();
                consigneeData.ContactNo = cus.getString(9).trim();
                consigneeData.GSTIN = cus.getString(10).trim();

            }

            cus.close();
        }
    }

    /**
     * The barcode box is cleared before focusing so the next scan starts empty. API 26 and above
     * uses setFocusedByDefault; older versions request focus directly.
     */
    private void setFocusOnBarCode() {
        etBarcode.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etBarcode.setFocusedByDefault(true);
        } else etBarcode.requestFocus();
    }

    //Copies the saved line items (and scheme details) of this sale into the cart tables
    private void setItemDetails() {

        // Free quantities come back net of scheme quantities, and ifnull makes a missing scheme
        // value count as zero. For example, enteredFQty 5 and SEQty 2 give EFQty 3. SBUnit and
        // SFUnit fall back to Unit when they are null.
        String query = "SELECT ItemID,eneteredQty,enteredRate,Unit,Rate,Qty,disc,discval,total,EnteredDisc"
                + ",(enteredFQty-ifnull(SEQty,0)),(fQty-ifnull(SQty,0)),DiscType,PriceList,ifnull(RefServerMId,0) as RefServerMId"
                + ",IPLRate,IPLUnit,ConvQty,(FConvQty-ifnull(SConvQty,0)),QtyString,FQtyString,FUnit,AConvQty,(AFConvQty-ifnull(SAConvQty,0))"
                + ",RateUnit,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(SBUnit,Unit),ifnull(SFUnit,Unit)"
                + ",ifnull(TConvQty,0) as TConvQty,ifnull(TFConvQty,'') as TFConvQty,ifnull(XFField,''),ifnull(XFQty,0),ifnull(XFCount,0) "
                + " FROM SalesDetails WHERE MID=?";

        Cursor scd = BaseActivity.db.rawQuery(query, new String[]{String.valueOf(ID)});

        if (scd != null) {

            // One ContentValues serves every row. It is cleared each time so keys from the
            // previous row, such as PartyID or LID from the other branch, are not written again.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < scd.getCount(); i++) {

                scd.moveToPosition(i);

                cv.clear();
                // Every cart row is stamped with the current company id.
                cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                cv.put("ItemId", scd.getInt(0));
                cv.put("EQty", scd.getDouble(1));
                cv.put("ERate", scd.getDouble(2));
                cv.put("Rate", scd.getDouble(4));
                cv.put("Qty", scd.getDouble(5));
                cv.put("Disc", scd.getDouble(6));
                cv.put("DiscAmt", scd.getDouble(7));
                cv.put("TotalAMT", scd.getDouble(8));
                cv.put("EDisc", scd.getDouble(9));
                cv.put("DiscType", scd.getString(12));
                cv.put("EFQty", scd.getDouble(10));
                cv.put("FQty", scd.getDouble(11));

                cv.put("PriceList", scd.getString(13));
                cv.put("IPLRate", scd.getDouble(15));
                cv.put("IPLUnit",scd.getString(16).trim());

                cv.put("ConvQty", scd.getDouble(17));
                cv.put("FConvQty", scd.getDouble(18));
                cv.put("QtyString", scd.getString(19));
                cv.put("FQtyString", scd.getString(20));
                cv.put("FUnit", scd.getString(21));
                cv.put("AConvQty", scd.getDouble(22));
                cv.put("AFConvQty", scd.getDouble(23));
                cv.put("RateUnit", scd.getString(24).trim());
                cv.put("SBUnit", scd.getString(28).trim());
                cv.put("SFUnit", scd.getString(29).trim());
                cv.put("TConvQty", scd.getDouble(30));
                cv.put("TFConvQty", scd.getDouble(31));

                // Without extra-quantity fields and with MPLG other than 1, rows go to
                // ItemDetailsCart, keyed by party, item and ServerMID. Otherwise they go to
                // ExtraQtyFieldsCart under LID instead of PartyID.
                if (!BaseActivity.dbUtils.isExtraQtyEnabled() && permissions.MPLG!=1) {

                    cv.put("PartyID", LID);
                    cv.put("Unit", scd.getString(3));
                    cv.put("ServerMId", scd.getInt(14));

                    String chkQry = "SELECT ItemID From ItemDetailsCart WHERE PartyID=? and "
                            + "ItemID=? and ServerMID=?";

                    Cursor cartCursor = MRApplication.db.rawQuery(chkQry, new String[]{
                            String.valueOf(LID), String.valueOf(scd.getInt(0))
                            , String.valueOf(scd.getInt(14))});

                    // If the lookup returns no cursor, the line is inserted as new.
                    if (cartCursor != null) {

                        if (cartCursor.getCount() > 0) {

                            // The update uses the same three-column key as the lookup, so an
                            // existing cart line for this item is overwritten rather than added a
                            // second time.
                            BaseActivity.db.update("ItemDetailsCart", cv,
                                    "PartyID=? and ItemID=? and ServerMID=?", new String[]{
                                            String.valueOf(LID), String.valueOf(scd.getInt(0)),
                                            String.valueOf(scd.getInt(14))});

                        } else BaseActivity.db.insert("ItemDetailsCart", null, cv);

                        cartCursor.close();

                    } else BaseActivity.db.insert("ItemDetailsCart", null, cv);

                } else {

                    cv.put("LID", LID);
                    cv.put("XField",scd.getString(25).trim() );
                    cv.put("XQty", scd.getDouble(26));
                    cv.put("XCount", scd.getDouble(27));
                    cv.put("BUnit", scd.getString(3));

                    cv.put("XFField",scd.getString(32).trim());
                    cv.put("XFQty", scd.getDouble(33));
                    cv.put("XFCount", scd.getDouble(34));
                    cv.put("FUnit",scd.getString(21));

                    // This branch inserts without looking for an existing row first.
                    BaseActivity.db.insert("ExtraQtyFieldsCart", null, cv);

                }

            }

            scd.close();

        }

        // Scheme rows are copied only while schemes are enabled. The button icon is then
        // recomputed for this party.
        if (BaseActivity.dbUtils.isSchemeEnabled()) {

            String schemeQry = "SELECT SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty"
                    + ",Qty,Unit,ConvQty,AConvQty FROM SalesSchemeDetails WHERE MID=?";

            Cursor sCurso = BaseActivity.db.rawQuery(schemeQry, new String[]{String.valueOf(ID)});

            if (sCurso != null) {

                ContentValues sCv = new ContentValues();
                for (int i = 0; i < sCurso.getCount(); i++) {

                    sCurso.moveToPosition(i);

                    sCv.clear();
                    sCv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                    sCv.put("PartyID", LID);
                    sCv.put("SchemeFor", sCurso.getInt(0));
                    sCv.put("ItemId", sCurso.getInt(1));
                    sCv.put("DiscType", sCurso.getString(2).trim());
                    sCv.put("EDisc", sCurso.getDouble(3));
                    sCv.put("DiscAmt", sCurso.getDouble(4));
                    sCv.put("EQty", sCurso.getDouble(5));
                    sCv.put("Qty", sCurso.getDouble(6));
                    sCv.put("Unit", sCurso.getString(7).trim());
                    sCv.put("ConvQty", sCurso.getDouble(8));
                    sCv.put("AConvQty", sCurso.getDouble(9));

                    BaseActivity.db.insert("SchemeDetailsCart", null, sCv);

                }

                sCurso.close();
            }

            schemeManagement();

        }

    }
}
