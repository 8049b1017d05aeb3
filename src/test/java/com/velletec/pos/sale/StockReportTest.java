/*
 * Seeds godown stock rows, then checks the home screen's item tab and the PDF it shares. stock
 * writes one ItemMasterStock row whose closing quantity is opening minus sold and sets that item's
 * ClosingRate. The screen's closing value is the closing quantity times that rate. Each test
 * prepares share storage and the device, opens HomeActivity, switches to the item tab and shares.
 * The PDF text is read back with runs of whitespace collapsed to single spaces, so wrapped text
 * still matches.
 */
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

/** Stock: the home screen's item tab lists the godown's stock with its closing value, and shares it as PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class})
public class StockReportTest {

    // CLQty and MLSTKQty both get opening - sold, so 100 opening with 4 sold gives 96. The rate is
    // set on ItemMaster by item ID after the stock row is written.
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
        // The tab click only commits a fragment transaction; idling the main looper runs it before
        // the container is queried.
        ShadowLooper.idleMainLooper();
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof ItemListFragment);
        ListView list = Screens.reach(page.getView().findViewById(R.id.list_view));
        assertEquals(2, list.getAdapter().getCount());
        // 96 x 40 + 188 x 55
        assertEquals("14180.00", ((TextView) Screens.reach(page.getView().findViewById(R.id.tvTotalCLV))).getText().toString());

        Screens.click(page.getView(), R.id.btn_share);
        String pdf = ReportPdf.text(SharePdfTest.shared(home, "share-stock.pdf")).replaceAll("\\s+", " ");
        // The closing quantities 96 and 188 must appear, along with the line values 3840.00 (96 x
        // 40) and 10340.00 (188 x 55).
        for (String s : new String[]{"Bath Soap", "Rice 1kg", "96", "188", "3840.00", "10340.00"}) {
            assertTrue("stock PDF lacks " + s + ": " + pdf, pdf.contains(s));
        }
    }

    /**
     * With values shown, 59 items whose names wrap onto three lines and 54 short ones take 6 pages
     * (19 wrapped or 28 short rows fit a page); every item is in the PDF.
     */
    @Test
    public void stockPdfWithWrappedNamesListsEveryItem() throws Exception {
        SharePdfTest.shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        String filler = " with a long description that runs on past the width of its column";
        // Items 1 to 59 get a long name cut to 70 characters, so it wraps; items 60 to 113 get a
        // short name. Every item has 10 in stock at rate 5.0.
        for (int n = 1; n <= 113; n++) {
            String name = n <= 59 ? (String.format("Long item %03d", n) + filler).substring(0, 70) : String.format("Short item %03d", n);
            ReportData.item(200 + n, name, "C" + n, "3401", 18, 50);
            stock(200 + n, name, 10, 0, 5.0);
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.click(home, R.id.btnItemList);
        ShadowLooper.idleMainLooper();
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.container);
        Screens.click(page.getView(), R.id.btn_share);
        java.io.File pdf = SharePdfTest.shared(home, "share-stock-wrapped.pdf");
        String text = ReportPdf.text(pdf).replaceAll("\\s+", " ");
        // Only the numbered prefix is checked, since it sits at the start of each name even when
        // the rest wraps.
        for (int n = 1; n <= 113; n++) {
            String s = String.format(n <= 59 ? "Long item %03d" : "Short item %03d", n);
            assertTrue("stock PDF lacks " + s, text.contains(s));
        }
        assertEquals(6, ReportPdf.pages(pdf));
    }
}
