/*
 * Shows the line items of a transaction from a cursor, one row per product. Each row shows either
 * a plain block of quantities in the main and alternate units, or a list of XField sub-rows parsed
 * from JSON in column 26. A stored setting and each line's own values decide which one appears.
 * newView inflates the row, caches its views in a ViewHolder under R.id.Ht and hides the discount
 * and tax columns as the settings say. bindView reads columns 2 to 27 into a DataHolder and stores
 * it under R.id.MD before filling the row.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionsReportDetailsAdapter extends CursorAdapter {

    /**
     * Set before the constructor runs and fixed for the adapter's life; used as the decimals for
     * money amounts.
     */
    private final int currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    private UserMenuSettings userMenuSettings;

    public TransactionsReportDetailsAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.userMenuSettings=Utils.getUserSettings();
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.transactionproductlayout, parent, false);
        ViewHolder h1 = new ViewHolder();
        h1.tvSln = v.findViewById(R.id.tvSln);
        h1.tvCode = v.findViewById(R.id.tvCode);
        h1.tvItemName = v.findViewById(R.id.tvItemName);
        h1.tvItemQty = v.findViewById(R.id.tvItemQty);
        h1.tvItemAQty = v.findViewById(R.id.tvItemAQty);
        h1.tvRate = v.findViewById(R.id.tvRate);
        h1.tvTotal = v.findViewById(R.id.tvTotal);
        h1.tvDisc=v.findViewById(R.id.tvDisc);
        h1.tvTax=v.findViewById(R.id.tvTax);
        h1.tvAItemQty=v.findViewById(R.id.tvAItemQty);
        h1.tvAItemAQty=v.findViewById(R.id.tvAItemAQty);
        h1.tvRateUnit=v.findViewById(R.id.tvRateUnit);
        h1.tvXField=v.findViewById(R.id.tvXField);
        h1.detailFieldNormal = v.findViewById(R.id.detailFieldNormal);
        h1.lvhDetails=v.findViewById(R.id.lvhDetails);

        // Discount and tax are hidden only when a row is inflated, and bindView never changes
        // their visibility, so a changed setting affects only new rows.
        if (userMenuSettings.HDSC==1) {
            h1.tvDisc.setVisibility(View.GONE);
        }
        if (MRApplication.dbUtils.isHideTaxPerc()) {
            h1.tvTax.setVisibility(View.GONE);
        }

        v.setTag(R.id.Ht,h1);

        return v;
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder h1 = (ViewHolder) view.getTag(R.id.Ht);
        DataHolder dinv = new DataHolder();
        // Extract properties from cursor

        dinv.tvSln=cursor.getString(8);
        // Columns 2 to 5 give the code, name, quantity and unit; column 8 holds the serial.
        dinv.tvCode=cursor.getString(2);
        dinv.tvItemName=cursor.getString(3);
        dinv.tvItemQty=cursor.getString(4)+" "+cursor.getString(5);
        dinv.Unit=cursor.getString(5);
        dinv.tvRate=cursor.getDouble(6);
        dinv.tvTotal=cursor.getDouble(7);
        dinv.tvItemAQty=cursor.getString(9)+" "+cursor.getString(5);
        dinv.tvDisc = cursor.getDouble(11);
        dinv.tvTax = cursor.getDouble(10);
        dinv.UnitType=cursor.getString(12);
        dinv.FirstUnit=cursor.getString(13);
        dinv.SecondUnit=cursor.getString(14);
        dinv.ConvQty1=cursor.getDouble(15);
        dinv.ConvQty2=cursor.getDouble(16);
        dinv.AConvQty1=cursor.getDouble(17);
        dinv.AConvQty2=cursor.getDouble(18);

        // The line's MUNOD and ALTUNOD set the decimals for the main-unit and alternate-unit
        // quantities.
        dinv.MUNOD=cursor.getInt(19);
        dinv.ALTUNOD=cursor.getInt(20);
        dinv.RateUnit=cursor.getString(21);
        dinv.XID=cursor.getInt(22);
        dinv.XField=cursor.getString(23);
        dinv.XQty=cursor.getDouble(24);
        dinv.XCount=cursor.getDouble(25);

        // Gson turns column 26, a JSON array, into XFieldDetails objects by field name; a null
        // column leaves details null, which later code checks for.
        dinv.details=(ArrayList) new Gson().fromJson(cursor.getString(26),new TypeToken<List<XFieldDetails>>(){}.getType());
        // Must be non-null, because the branch test below calls equals on it.
        dinv.XFieldApplicable=cursor.getString(27);

        view.setTag(R.id.MD,dinv);

        // Populate fields with extracted properties
        h1.tvSln.setText(dinv.tvSln);
        h1.tvCode.setText(dinv.tvCode);
        h1.tvItemName.setText(dinv.tvItemName);

        // The sub-row list is used when isXfSingleEntryView() is true and the line is either marked applicable, has
        // no parsed details, or has more than one entry. A single entry marked "No" uses the plain
        // block.
        if(MRApplication.dbUtils.isXfSingleEntryView() && (!dinv.XFieldApplicable.equals("No") || dinv.details == null || dinv.details.size() > 1)) {

            h1.detailFieldNormal.setVisibility(View.GONE);
            h1.lvhDetails.setVisibility(View.VISIBLE);

            h1.minFlater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are recycled, so the sub-rows of the previous line must be removed before new
            // ones are added.
            h1.lvhDetails.removeAllViews();
            View r;

            if(dinv.details != null) {

                for (int i = 0; i < dinv.details.size(); i++) {

                    r = h1.minFlater.inflate(R.layout.item_xfield, null, false);
                    TextView tvXField = r.findViewById(R.id.tvXField);
                    TextView tvQty = r.findViewById(R.id.tvQty);
                    TextView tvRate = r.findViewById(R.id.tvRate);
                    TextView tvTotal = r.findViewById(R.id.tvTotal);

                    // A sub-row shows its XField label only when both XQty and XCount are
                    // positive.
                    if(dinv.details.get(i).XQty > 0 && dinv.details.get(i).XCount > 0)
                        tvXField.setText(dinv.details.get(i).XField);
                    else
                        tvXField.setText("");

                    // Uses plain string conversion rather than a fixed decimal count, so 2 shows
                    // as "2.0".
                    tvQty.setText(dinv.details.get(i).ConvQty + "");
                    tvRate.setText(String.format("%." + currencyNOD + "f", dinv.details.get(i).Rate));
                    tvTotal.setText(String.format("%." + currencyNOD + "f", dinv.details.get(i).TotalAmt));

                    // A sub-row with TotalStatus above 0 is a summary: its label becomes "Total",
                    // and its quantity and total are drawn bold in the primary colour.
                    if (dinv.details.get(i).TotalStatus > 0) {

                        tvXField.setText("Total");
                        tvXField.setTypeface(null, Typeface.BOLD);
                        tvQty.setTypeface(null, Typeface.BOLD);
                        tvTotal.setTypeface(null, Typeface.BOLD);
                        tvXField.setTextColor(context.getResources().getColor(R.color.primary));
                        tvQty.setTextColor(context.getResources().getColor(R.color.primary));
                        tvRate.setTextColor(context.getResources().getColor(R.color.primary));
                        tvTotal.setTextColor(context.getResources().getColor(R.color.primary));

                    } else {
                        tvQty.setTypeface(null, Typeface.NORMAL);
                        tvTotal.setTypeface(null, Typeface.NORMAL);
                    }

                    h1.lvhDetails.addView(r);
                }
            }
            else {
                // When no details were parsed, a single blank sub-row is added so the list is not
                // empty.
                r = h1.minFlater.inflate(R.layout.item_xfield, null, false);
                h1.lvhDetails.addView(r);
            }


        }else{

            h1.detailFieldNormal.setVisibility(View.VISIBLE);
            h1.lvhDetails.setVisibility(View.GONE);

            h1.tvXField.setText(dinv.XField);
            // The label shows only when XID, XQty and XCount are all positive.
            if(dinv.XID > 0 && dinv.XQty > 0 && dinv.XCount > 0)
                h1.tvXField.setVisibility(View.VISIBLE);
            else
                h1.tvXField.setVisibility(View.GONE);

            // A second unit counts only when it is non-blank and not "Not Applicable". Main
            // quantities use MUNOD decimals and FirstUnit with no space, so MUNOD 2, ConvQty1 1.5
            // and "KG" give "1.50KG". Alternate quantities use ALTUNOD and SecondUnit.
            if ((dinv.SecondUnit.trim().length()>0)&&(!dinv.SecondUnit.trim().equals("Not Applicable"))){
                if (dinv.Unit.equals(dinv.FirstUnit)){
                    h1.tvItemQty.setText(String.format("%." + dinv.MUNOD + "f",dinv.ConvQty1)+dinv.FirstUnit);
                    h1.tvItemAQty.setText(String.format("%." + dinv.MUNOD + "f",dinv.ConvQty2)+dinv.FirstUnit);
                    h1.tvAItemQty.setText(String.format("%." + dinv.ALTUNOD + "f",dinv.AConvQty1)+dinv.SecondUnit);
                    h1.tvAItemAQty.setText(String.format("%." + dinv.ALTUNOD + "f",dinv.AConvQty2)+dinv.SecondUnit);

                }else{
                    h1.tvItemQty.setText(String.format("%." + dinv.MUNOD + "f",dinv.ConvQty1)+dinv.FirstUnit);
                    h1.tvItemAQty.setText(String.format("%." + dinv.MUNOD + "f",dinv.ConvQty2)+dinv.FirstUnit);
                    h1.tvAItemQty.setText(String.format("%." + dinv.ALTUNOD + "f",dinv.AConvQty1)+dinv.SecondUnit);
                    h1.tvAItemAQty.setText(String.format("%." + dinv.ALTUNOD + "f",dinv.AConvQty2)+dinv.SecondUnit);

                }
            }else{
                h1.tvItemQty.setText(String.format("%." + dinv.MUNOD + "f",dinv.ConvQty1)+dinv.FirstUnit);
                h1.tvItemAQty.setText(String.format("%." + dinv.MUNOD + "f",dinv.ConvQty2)+dinv.FirstUnit);
                // With no second unit, the alternate quantity texts are cleared so values from a
                // recycled row do not stay.
                h1.tvAItemQty.setText("");
                h1.tvAItemAQty.setText("");

            }

            h1.tvRate.setText(String.format("%." + currencyNOD + "f", dinv.tvRate));
            h1.tvTotal.setText(String.format("%." + currencyNOD + "f", dinv.tvTotal));
            // Tax and discount use the shared decimal formatter, not currencyNOD.
            h1.tvTax.setText(MRApplication.decimal.format(dinv.tvTax));
            h1.tvDisc.setText(MRApplication.decimal.format(dinv.tvDisc));
            h1.tvRateUnit.setText("per " + dinv.RateUnit);
        }
    }
    public class ViewHolder {
        TextView tvSln, tvCode, tvItemName, tvItemQty, tvItemAQty,tvRate,tvTotal,tvDisc,tvTax,tvAItemQty,tvAItemAQty,tvRateUnit,tvXField;
        View detailFieldNormal;
        LinearLayout lvhDetails;
        /**
         * Set fresh on each bind from the context's inflater service before any sub-rows are
         * inflated.
         */
        LayoutInflater minFlater;
    }
    public class DataHolder {
        String tvSln, tvCode, tvItemName, tvItemQty,Unit;
        double tvRate,tvTotal;
        double tvDisc,tvTax;
        String tvItemAQty;
        String UnitType;
        String FirstUnit;
        String SecondUnit;
        double ConvQty1;
        double ConvQty2;
        double AConvQty1;
        double AConvQty2;
        int MUNOD;
        int ALTUNOD;
        String RateUnit;
        /**
         * These defaults are overwritten in bindView by columns 22 to 27 for every row.
         */
        String XField="";
        int XID=0;

        double XQty=0;
        double XCount=0;
        String XFieldApplicable="No";
        public ArrayList<XFieldDetails> details=null;
    }

    /**
     * Gson maps the JSON keys onto these public fields by name; any key without a matching field
     * is left at its default.
     */
    public static class XFieldDetails implements Serializable {

        public String XField="";
        public double ConvQty=0;
        public double AConvQty=0;
        public double Rate=0;
        public double TotalAmt=0;
        public double XQty=0;
        public double XCount=0;
        /**
         * A value above 0 makes the sub-row a bold "Total" line.
         */
        public int TotalStatus = 0;
    }
}
