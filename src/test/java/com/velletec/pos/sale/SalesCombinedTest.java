package com.velletec.pos.sale;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddSalesCombinedItemActivity;
import com.velletec.pos.sale.activity.AddSalesCombinedItemListActivity;
import com.velletec.pos.sale.activity.SalesCombinedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J9 with sales-return-replacement on (SRR): the party list opens the combined screen; its item picker takes sold and returned quantities. */
@RunWith(RobolectricTestRunner.class)
public class SalesCombinedTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":0}");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"SRR\":1}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(EditText et, String text) {
        et.requestFocus();
        Screens.reach(et).setText(text);
        DeviceState.idle();
    }

    @Test
    public void soldAndReturnedQuantitiesOfOneItemGoIntoOneEntry() {
        ActivityController<SalesCombinedActivity> ctl = SalesScreens.open(SalesCombinedActivity.class,
                SalesScreens.pickParty("SALES", SalesData.PARTY_LOCAL_NAME));
        Screens.click(ctl.get(), R.id.activity_sales_combined_add_items);
        Intent pick = shadowOf(ctl.get()).getNextStartedActivity();
        ActivityController<AddSalesCombinedItemListActivity> pc = SalesScreens.open(AddSalesCombinedItemListActivity.class, pick);
        RecyclerView list = pc.get().findViewById(R.id.lvItems_salesCombineItemList);
        Screens.layout(list);
        View soap = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.tvDisplayName);
            if (n != null && n.getText().toString().equals("Bath Soap")) soap = list.getChildAt(i);
        }
        Screens.click(soap);
        Intent entry = shadowOf(pc.get()).getNextStartedActivity();
        ActivityController<AddSalesCombinedItemActivity> ec = SalesScreens.open(AddSalesCombinedItemActivity.class, entry);
        Screens.click(ec.get(), R.id.btnSave);
        assertEquals("Enter Qty Field", ShadowToast.getTextOfLatestToast());
        type(ec.get().findViewById(R.id.etQty), "4");
        type(ec.get().findViewById(R.id.etRTQty), "1");
        Screens.click(ec.get(), R.id.btnSave);
        DeviceState.idle();
        assertEquals(4.0, SalesData.num("SELECT Qty FROM CombinedItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
        assertEquals(1.0, SalesData.num("SELECT RTQty FROM CombinedItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
        ec.pause().stop().destroy();
        pc.pause().stop().destroy();
        ctl.pause().resume();
        DeviceState.idle();
        Screens.click(ctl.get(), R.id.activity_sales_combined_save);
        DeviceState.idle();
        // one entry linking a sale S/0027 (4 x 50 + 18% = 236) and a return SR/0004 (1 x 50 + 18% = 59)
        assertEquals("S/0027", SalesData.one("SELECT SVoucherNo FROM CombinedEntryMaster"));
        assertEquals("SR/0004", SalesData.one("SELECT RTVoucherNo FROM CombinedEntryMaster"));
        assertEquals(236.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        assertEquals(59.0, SalesData.num("SELECT VoucherAmount FROM SalesReturnMaster"), 0.001);
    }
}
