/*
 * Drives the admin's expense-category screens under Robolectric against a back-office server that
 * each test starts, then checks both the requests that server received and the rows left in the
 * local ExpenseCategoryMaster table. setUp starts the server and logs the device in against its
 * URL before any screen is built. tearDown calls DeviceState.settle while the server is still
 * running and stops the server only afterwards. The single test adds two categories, edits one of
 * them, and then compares the server and local views.
 */
package com.velletec.pos.sale;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.velletec.pos.sale.activity.AdminHomeActivity;
import com.velletec.pos.sale.activity.CreateExpenseCategoryActivity;
import com.velletec.pos.sale.activity.CreateExpenseCategoryListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The admin keeps the expense categories (admin home, Other tab). */
@RunWith(RobolectricTestRunner.class)
public class ExpenseCategoryTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        DeviceState.loggedIn(server.url(), 30, "1");
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Counts the ExpenseCategoryMaster rows that match a WHERE fragment, which is pasted into the
     * SQL text as it stands. An empty match gives 0, and try-with-resources closes the cursor even
     * if getCount throws.
     */
    private static int localRows(String where) {
        try (Cursor c = MRApplication.db.rawQuery("SELECT * FROM ExpenseCategoryMaster WHERE " + where, null)) {
            return c.getCount();
        }
    }

    @Test
    public void adminAddsTwoCategoriesAndDeactivatesOne() {
        AdminHomeActivity home = Robolectric.buildActivity(AdminHomeActivity.class).setup().get();
        Screens.click(home, R.id.btnOther);
        DeviceState.idleUntil(() -> home.findViewById(R.id.rv_main) != null);
        Screens.tick(home.findViewById(R.id.rv_main), "xpense", 0);
        // The list screen is built from the intent that the home screen recorded as started next,
        // so it receives whatever extras home put on that intent.
        ActivityController<CreateExpenseCategoryListActivity> listScreen = Robolectric.buildActivity(CreateExpenseCategoryListActivity.class,
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()).setup();
        CreateExpenseCategoryListActivity categories = listScreen.get();
        ListView list = categories.findViewById(R.id.listView);
        // The list opens with 2 rows already present. After two adds it reaches 4 at the later
        // check, and the server table also holds 4, because the edit of Fuel changes a row instead
        // of adding one.
        DeviceState.idleUntil(() -> Screens.rows(list) == 2);

        // Each pass first submits an empty form to check the validation error, then types the name
        // and submits again. Waiting for isFinishing lets the save complete before the next pass
        // opens another form.
        for (String name : new String[]{"Fuel", "Van Repairs"}) {
            Screens.click(categories, R.id.btnAddNew);
            CreateExpenseCategoryActivity screen = Screens.next(categories, CreateExpenseCategoryActivity.class);
            Screens.click(screen, R.id.btnSubmit);
            assertEquals("Please Enter Expense Category", ((EditText) screen.findViewById(R.id.etCategory)).getError().toString());
            Screens.type(screen, R.id.etCategory, name);
            Screens.click(screen, R.id.btnSubmit);
            DeviceState.idleUntil(screen::isFinishing);
        }
        // Pausing and resuming the list screen runs it through its resume path, after which it is
        // expected to show the two new categories.
        listScreen.pause().resume();
        DeviceState.idleUntil(() -> Screens.rows(list) == 4);

        // Open "Fuel" from the list and switch it off.
        Screens.clickRow(list, "Fuel");
        CreateExpenseCategoryActivity edit = Screens.next(categories, CreateExpenseCategoryActivity.class);
        assertEquals("Fuel", ((EditText) edit.findViewById(R.id.etCategory)).getText().toString());
        Screens.click(edit, R.id.cbActive);
        Screens.click(edit, R.id.btnSubmit);
        DeviceState.idleUntil(edit::isFinishing);

        // The three requests arrive in order: create Fuel, create Van Repairs, then edit Fuel.
        // Index 1 is a create, so it carries UPID "0". Index 2 is the edit, so it carries a
        // non-zero UPID and Active "No".
        List<Map<String, String>> sent = server.received("Android_MPOS_CreateExpenseCategory");
        assertEquals(3, sent.size());
        assertEquals("0", sent.get(1).get("UPID"));
        assertEquals("No", sent.get(2).get("Active"));
        assertFalse("0".equals(sent.get(2).get("UPID")));
        assertEquals(4, server.table("ExpenseCategoryMaster").size());
        // The local table must agree with what was sent: Fuel is stored inactive and Van Repairs
        // stays active, each exactly once.
        assertEquals(1, localRows("ExpenseCategory='Fuel' AND Active='No'"));
        assertTrue(localRows("ExpenseCategory='Van Repairs' AND Active='Yes'") == 1);
    }
}
