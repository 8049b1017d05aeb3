package com.velletec.pos.sale.activity.production;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.adapters.newmpos.ProductionAddCostListRecycleAdapter;
import com.velletec.pos.sale.datatypes.newmpos.ProductionAdditionalCostDataHolder;

/**
 * Additional costs of a production entry, opened from ProductionNewActivity with the component
 * total in "PRODUCTIONCOST". Every expense ledger (PartyMaster IsExpense='Yes') is listed with its
 * ProductionAdditionalCostCart value, if any; ProductionAddCostListRecycleAdapter writes each
 * edited value to the cart as a percentage of the component total ("Per") or an amount ("AMT").
 * ProductionNewActivity reads the cart again when it resumes.
 */
public class AddProductionAdditionalCostActivity extends BaseActivity implements ProductionAddCostListRecycleAdapter.OnCartDetailsListner {

    private TextView tvTotal;
    private double productionCost;
    private int currencyNOD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_production_additional_cost);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        productionCost = getIntent().getDoubleExtra("PRODUCTIONCOST", 0);
        getSupportActionBar().setTitle(R.string.add_production_additional_cost_title);

        tvTotal = findViewById(R.id.add_production_additional_cost_total);
        RecyclerView lvCosts = findViewById(R.id.add_production_additional_cost_list);
        lvCosts.setLayoutManager(new LinearLayoutManager(this));
        // Column order is the one the adapter reads: LID, name, mailing name, value, value type,
        // component total.
        Cursor cursor = db.rawQuery("SELECT pm.ID as _id,pm.ID,pm.Party,ifnull(pm.MailingName,pm.Party) as MailingName," +
                "ifnull(c.EValue,0) as EValue,ifnull(c.EValueType,'Per') as EValueType,CAST(? AS REAL) as ProductionCost" +
                " FROM PartyMaster pm LEFT JOIN ProductionAdditionalCostCart c ON c.LID=pm.ID AND c.CompanyId=pm.CompanyId" +
                " WHERE pm.CompanyId=? AND pm.IsExpense='Yes' ORDER BY pm.MailingName", new String[]{String.valueOf(productionCost), dbUtils.getCompanyId()});
        ProductionAddCostListRecycleAdapter adapter = new ProductionAddCostListRecycleAdapter(this, cursor);
        adapter.setOnCartDetailsListner(this);
        lvCosts.setAdapter(adapter);
        findViewById(R.id.add_production_additional_cost_done).setOnClickListener((View v) -> finish());
        updateTotal();
    }

    /**
     * Same sum as ProductionNewActivity: 'Per' lines are a percentage of the component total,
     * other lines fixed amounts.
     */
    private void updateTotal() {
        double total = 0;
        Cursor cursor = db.rawQuery("Select SUM(CASE WHEN EValueType='Per' THEN round(? * EValue/100+0.00000000000009," + currencyNOD + ") ELSE EValue END) as TotalAmt FROM ProductionAdditionalCostCart WHERE CompanyId=?",
                new String[]{String.valueOf(productionCost), dbUtils.getCompanyId()});
        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        tvTotal.setText(String.format("%." + currencyNOD + "f", total));
    }

    @Override
    public void onUpdateTotal() {
        updateTotal();
    }

    @Override
    public void onItemQtyEnetered(ProductionAdditionalCostDataHolder dh) {
        updateTotal();
    }

    @Override
    public void onRemoveItem(ProductionAdditionalCostDataHolder dh) {
        updateTotal();
    }
}
