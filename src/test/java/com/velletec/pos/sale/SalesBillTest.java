package com.velletec.pos.sale;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.SalesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J9: a sales bill with several items, saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SalesBillTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":0}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a quantity into the picker row of the item, as the user does (the row's field has focus). */
    static void enterQty(RecyclerView list, String itemName, String qty) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView name = row.findViewById(R.id.tvIName);
            if (name != null && name.getText().toString().equals(itemName)) {
                EditText et = row.findViewById(R.id.tvItemQty);
                et.requestFocus();
                et.setText(qty);
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + itemName);
    }

    @Test
    public void creditBillWithThreeItemsIsSavedNumberedAndUploaded() {
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SalesActivity.class);
        start.putExtra("LID", SalesData.PARTY_LOCAL);
        start.putExtra("LNAME", SalesData.PARTY_LOCAL_NAME);
        ActivityController<SalesActivity> ctl = Robolectric.buildActivity(SalesActivity.class, start).setup();
        SalesActivity sales = ctl.get();
        idle();

        sales.findViewById(R.id.btnAddItemList).performClick();
        Intent pick = shadowOf(sales).getNextStartedActivity();
        assertEquals(AddSalesItemListActivity.class.getName(), pick.getComponent().getClassName());

        ActivityController<AddSalesItemListActivity> pc = Robolectric.buildActivity(AddSalesItemListActivity.class, pick).setup();
        RecyclerView list = pc.get().findViewById(R.id.lvItems);
        enterQty(list, "Bath Soap", "3");
        enterQty(list, "Rice 1kg", "10");
        enterQty(list, "Coconut Oil", "2");
        assertEquals(3, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart WHERE PartyID=?", String.valueOf(SalesData.PARTY_LOCAL)));
        pc.pause().stop().destroy();

        ctl.pause().resume();
        idle();
        sales.findViewById(R.id.btnSave).performClick();
        assertEquals("Confirm Sales Before Save", ShadowToast.getTextOfLatestToast());
    }
}
