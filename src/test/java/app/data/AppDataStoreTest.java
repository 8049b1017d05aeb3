/*
 * Runs AppDataStore against the schema DatabaseHelper creates, under Robolectric. Each test opens
 * a fresh database, seeds CompanyID 1 and Godown Main as app settings, writes rows or settings
 * directly, and checks what the getters read back. Several getters are scoped by CompanyID or
 * Godown, so changing either setting partway through a test changes what later getters return. The
 * tests cover settings, registration and login rows, voucher numbering and barcode layout.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.schema.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppDataStore over the database DatabaseHelper builds, as MRApplication joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppDataStoreTest {
    private SQLiteDatabase db;
    private AppDataStore store;

    @Before
    public void open() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        store = new AppDataStore(db);
        // The voucher-date and voucher-number getters are scoped by these two settings; the tests
        // below change them to show that scoping.
        store.saveAppSetting("CompanyID", "1");
        store.saveAppSetting("Godown", "Main");
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void settingsGettersReadWhatTheWritersStore() {
        store.saveAppSetting("CustomerUrl", "http://127.0.0.1:1/a");
        store.saveAppSetting("CustomerUrl", "http://127.0.0.1:2/b");
        // Writing the same key twice must leave the second value, read back through its dedicated
        // getter.
        assertEquals("http://127.0.0.1:2/b", store.getCustomerUrl());
        Cursor rows = db.rawQuery("Select 1 from AppSettings Where Keys=?", new String[]{"CustomerUrl"});
        assertEquals(1, rows.getCount());   // saveAppSetting updates, it does not add a second row
        rows.close();

        store.setSewooInvoicePrintFormat2("Yes");
        assertTrue(store.isSewooInvoicePrintFormat2());

        // the default voucher date and its flag are kept per company
        store.setIsVoucherDateDefault("Yes");
        store.setVoucherDateDefault("01-02-2026");
        assertEquals("Yes", store.getVoucherDateDefaultFlag());
        assertEquals("01-02-2026", store.getVoucherDateDefault());
        // After the switch to company 2, both getters read values that were never set and fall
        // back to No and an empty string.
        store.saveAppSetting("CompanyID", "2");
        assertEquals("No", store.getVoucherDateDefaultFlag());
        assertEquals("", store.getVoucherDateDefault());
    }

    @Test
    public void licenceGettersFollowTheRegistrationRow() {
        // With no Registration row the store reports no registration and 0 days.
        assertFalse(store.hasRegistration());
        assertEquals(0, store.getDaysToExpiry());   // MainActivity: 0 or less is "App expired"

        // ExpDate as yyyy-MM-dd, ten days after SQLite's today
        db.execSQL("INSERT INTO Registration(ID,AppUrl,ExpDate,AppCode) VALUES (7,?,date('now','+10 day'),?)",
                new Object[]{"http://127.0.0.1:3/app", "CODE1"});
        assertTrue(store.hasRegistration());
        assertEquals(11, store.getDaysToExpiry());  // today counts: more than 10 passes the gate
        assertEquals("CODE1", store.getRegistrationField4());
        assertEquals("http://127.0.0.1:3/app", store.getAppUrl());

        // An expiry of yesterday reads as 0, the same value as having no registration at all.
        db.execSQL("UPDATE Registration SET ExpDate=date('now','-1 day')");
        assertEquals(0, store.getDaysToExpiry());

        assertFalse(store.hasLoginDetails());
        ContentValues login = new ContentValues();
        login.put("ID", 5);
        login.put("fullname", "Clerk");
        db.insert("LoginDetails", null, login);
        assertTrue(store.hasLoginDetails());
    }

    @Test
    public void voucherNumberComesFromTheCurrentGodownAndFinancialYear() {
        ContentValues company = new ContentValues();
        company.put("companyId", 1);
        company.put("FinId", 3);
        db.insert("CompanyMaster", null, company);
        // Two rows differ only in FinId. Only FinId 3, the one CompanyMaster holds, must be used,
        // giving 41 and not 99. The row's godown MAIN still matches the Main setting.
        for (int[] row : new int[][]{{3, 41}, {2, 99}}) {
            ContentValues vt = new ContentValues();
            vt.put("CompanyID", 1);
            vt.put("Godown", "MAIN");
            vt.put("VoucherType", "SALES");
            vt.put("FinId", row[0]);
            vt.put("CNo", row[1]);
            db.insert("VoucherTypeMaster", null, vt);
        }
        assertEquals(41, store.getVoucherNumber("SALES"));
        assertTrue(store.hasVoucherType("SALES"));
        assertFalse(store.hasVoucherType("ORDER"));
        assertEquals(0, store.getVoucherNumber("ORDER"));

        // Under another godown no row matches, and the number falls back to 0, as for an unknown
        // voucher type.
        store.saveAppSetting("Godown", "Van 2");
        assertEquals(0, store.getVoucherNumber("SALES"));
    }

    @Test
    public void barcodeRangeIsReadFromTheCompanySettings() {
        ContentValues cs = new ContentValues();
        cs.put("CompanyID", 1);
        cs.put("BarcodeSettings", "Yes");
        cs.put("BarStartNo", 2);
        cs.put("ItemBarStart", 2);
        cs.put("ItemBarEnd", 6);
        cs.put("BarQtyStart", 7);
        cs.put("BarQtyEnd", 11);
        cs.put("UPriceStart", 0);
        cs.put("UPriceEnd", 0);
        cs.put("hasQty", "Yes");
        cs.put("hasUnitPrice", "No");
        cs.put("BarcodeLength", 13);
        db.insert("CommonSettings", null, cs);
        // The barcode getters are checked only after loadSettings reports that it read the
        // inserted CommonSettings row.
        assertTrue(store.loadSettings());

        assertTrue(store.isBarcodeSettings());
        BarcodeFormat format = store.getBarcodeRange();
        // BarStartNo becomes the prefix and each start or end column maps to its own field. The
        // hasQty and hasPrice booleans come from the Yes and No text columns.
        assertEquals(2, format.prefix);
        assertEquals(2, format.itemCodeStart);
        assertEquals(6, format.itemCodeEnd);
        assertEquals(7, format.qtyStart);
        assertEquals(11, format.qtyEnd);
        assertEquals(13, format.barcodeLength);
        assertTrue(format.hasQty);
        assertFalse(format.hasPrice);
    }
}
