package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.fragment.ItemListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J30, stock: the home screen's item tab lists the godown's stock with its closing value, and shares it as PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class})
public class StockReportTest {

    static void stock(int item, String name, double opening, double sold, double closingRate) {
        ContentValues s = new ContentValues();
        s.put("CompanyId", 1);
        s.put("ItemID", item);
        s.put("ItemName", name);
        s.put("Godown", ReportData.GODOWN);
        s.put("Unit", "Nos");
        s.put("OpeningQty", opening);
        s.put("SQty", sold);
        s.put("CLQty", opening - sold);
        s.put("MLSTKQty", opening - sold);
        ReportData.full("ItemMasterStock", s);
        MRApplication.db.execSQL("UPDATE ItemMaster SET ClosingRate=? WHERE ID=?", new Object[]{closingRate, item});
    }

    @Test
    public void godownStockWithClosingValueAndAsPdf() throws Exception {
        SharePdfTest.shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        stock(101, "Bath Soap", 100, 4, 40.0);
        stock(102, "Rice 1kg", 200, 12, 55.0);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.click(home, R.id.btnItemList);
        ShadowLooper.idleMainLooper();
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof ItemListFragment);
        ListView list = Screens.reach(page.getView().findViewById(R.id.list_view));
        assertEquals(2, list.getAdapter().getCount());
        // 96 x 40 + 188 x 55
        assertEquals("14180.00", ((TextView) Screens.reach(page.getView().findViewById(R.id.tvTotalCLV))).getText().toString());

        Screens.click(page.getView(), R.id.btn_share);
        String pdf = ReportPdf.text(SharePdfTest.shared(home, "share-stock.pdf")).replaceAll("\\s+", " ");
        for (String s : new String[]{"Bath Soap", "Rice 1kg", "96", "188", "3840.00", "10340.00"}) {
            assertTrue("stock PDF lacks " + s + ": " + pdf, pdf.contains(s));
        }
    }
}
