/*
 * Robolectric tests of which entries the home screen's entry tab and the Other screen offer, and
 * what tapping them does. Before each test a BackOfficeServer starts on a free port, TestData
 * builds a session and PartyMaster is copied to the device. Each test then sets feature and right
 * flags through DeviceState before building the screen, because the menus come from those flags.
 * The helpers lay out a RecyclerView, read its row titles and tap a row by title. After each test,
 * device work is settled before the server stops.
 */
package com.velletec.pos.sale;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.activity.OtherEntryActivity;
import com.velletec.pos.sale.activity.SelectPartyActivity2;
import com.velletec.pos.sale.activity.TotalCashCollectionActivity;
import com.velletec.pos.sale.fragment.AboutusFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the home screen's entry tab and the "Other" entries: each menu needs the feature
 * and the user's right, with visits on only Visit is offered, and trip-bound entries need a trip.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuRulesTest {
    private BackOfficeServer server;

    @Before
    public void session() {
        // Port 0 lets the server pick any free port.
        server = BackOfficeServer.start(0);
        TestData.session(server);
        DeviceState.copy(server, "PartyMaster");
    }

    @After
    public void stopServer() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Layout binds the rows, so findViewHolderForAdapterPosition below finds a view holder for
     * each row.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        Screens.layout(list);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows use either a tvface or a tv text view, so the title is read from whichever
            // exists.
            TextView tv = row.findViewById(R.id.tvface) != null ? row.findViewById(R.id.tvface) : row.findViewById(R.id.tv);
            out.add(tv.getText().toString());
        }
        return out;
    }

    private static void tap(RecyclerView list, String title) {
        // If the title is absent, indexOf gives -1 and no row is found, so the tap fails.
        Screens.click(list.findViewHolderForAdapterPosition(titles(list).indexOf(title)).itemView);
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper runs work posted during setup, so the menus are filled before
        // they are read.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static RecyclerView entries(HomeActivity home) {
        return laidOut(home.findViewById(R.id.rvworktogether));
    }

    @Test
    public void entriesFollowFeaturesAndRights() {
        DeviceState.features("{\"sales\":1,\"receipt\":1,\"payment\":1,\"salesOrder\":0,\"salesReturn\":0,\"VISIT\":0,\"trip\":0}");
        DeviceState.rights("{\"S\":1,\"R\":1,\"P\":0,\"OTHM\":1}");
        // Payment has no right (P 0), and sales order and sales return are switched off, so only
        // sales, receipt and Other (OTHM 1) remain, in that order.
        assertEquals(List.of("Enter sales", "Enter receipt", "Other"), titles(entries(home())));
    }

    @Test
    public void withVisitsOnlyVisitIsOffered() {
        DeviceState.features("{\"sales\":1,\"receipt\":1,\"VISIT\":1,\"trip\":0}");
        DeviceState.rights("{\"S\":1,\"R\":1,\"OTHM\":0}");
        // With VISIT on, sales and receipt are hidden even though their rights are granted.
        assertEquals(List.of("Enter visit"), titles(entries(home())));
    }

    @Test
    public void tripBoundEntryNeedsAnActiveTrip() {
        DeviceState.features("{\"sales\":1,\"VISIT\":0,\"trip\":1}");
        DeviceState.rights("{\"S\":1}");
        HomeActivity home = home();
        tap(entries(home), "Enter sales");
        assertEquals("Please start trip", ShadowToast.getTextOfLatestToast());

        // Adding an active trip row lets the same tap go through.
        MRApplication.db.execSQL("INSERT INTO TripManagement(TripId,userId,Active) VALUES(5,2,1)");
        tap(entries(home), "Enter sales");
        Intent next;
        // Other activities may be started first, some with no component, so intents are skipped
        // until the party selection screen appears.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(SelectPartyActivity2.class.getName()));
        assertEquals("SALES", next.getStringExtra("FROM"));
    }

    @Test
    public void otherEntriesAndTheTripRule() {
        DeviceState.features("{\"stockTransfer\":1,\"VISIT\":0,\"trip\":1}");
        DeviceState.rights("{\"ST\":1,\"UST\":1,\"DST\":0,\"OTHM\":1}");
        OtherEntryActivity other = Robolectric.buildActivity(OtherEntryActivity.class).setup().get();
        RecyclerView menu = laidOut(other.findViewById(R.id.rvMenu));
        // The five entries are listed in this order; the first is then refused without a trip.
        assertEquals(List.of("Stock transfer", "Stock unload", "Stock receive", "Expense entry", "Cash collection"), titles(menu));
        tap(menu, "Stock transfer");
        assertEquals("Please start trip", ShadowToast.getTextOfLatestToast());
        // cash collection is not bound to a trip
        tap(menu, "Cash collection");
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(TotalCashCollectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CASHCOLLECTION", next.getStringExtra("FROM"));
    }

    @Test
    public void moreTabShowsAboutUs() {
        HomeActivity home = home();
        Screens.click(home, R.id.btnMore);
        ShadowLooper.idleMainLooper();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof AboutusFragment);
    }
}
