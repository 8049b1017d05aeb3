/*
 * Drives the voucher screens under Robolectric as a user would. It returns ActivityControllers so
 * tests can step each activity's lifecycle themselves. Every screen is built with
 * buildActivity(...).setup() and followed by DeviceState.idle(). A child screen is built from the
 * intent its parent started. Once the child is destroyed, the parent is paused and resumed;
 * pickItems keeps this order.
 */
package com.velletec.pos.sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the voucher screens: open one, pick items, confirm, save, answer the upload prompt. */
final class SalesScreens {
    private SalesScreens() {
    }

    /**
     * Extras come as name, value pairs. An Integer value is put as an int extra and anything else
     * is cast to String. Any other type therefore fails with ClassCastException, and an odd count
     * fails at extras[i + 1] with ArrayIndexOutOfBoundsException.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Object... extras) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) start.putExtra((String) extras[i], (Integer) v);
            else start.putExtra((String) extras[i], (String) v);
        }
        // setup() takes the activity through create, start and resume and makes it visible before
        // idle runs.
        ActivityController<T> ctl = Robolectric.buildActivity(screen, start).setup();
        DeviceState.idle();
        return ctl;
    }

    /** On the party list (SelectPartyActivity2, FROM=from) taps the party; returns the voucher screen it opens. */
    static Intent pickParty(String from, String party) {
        ActivityController<com.velletec.pos.sale.activity.SelectPartyActivity2> pc = open(com.velletec.pos.sale.activity.SelectPartyActivity2.class, "FROM", from);
        RecyclerView list = pc.get().findViewById(R.id.listView);
        Screens.clickRow(list, R.id.tvAmt, party, 0);
        DeviceState.idle();
        // The party tap is expected to have started the voucher screen. null here means it started
        // nothing.
        Intent next = shadowOf(pc.get()).getNextStartedActivity();
        assertNotNull("voucher screen for " + party, next);
        return next;
    }

    /**
     * Java tries fixed-arity overloads before varargs, so a lone Intent argument picks this method
     * over the varargs open. It asserts the intent targets screen before building it.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> ctl = Robolectric.buildActivity(screen, intent).setup();
        DeviceState.idle();
        return ctl;
    }

    /** Taps "add items", checks the picker the screen opens, types the quantities there and comes back. */
    static <T extends Activity, P extends Activity> void pickItems(ActivityController<T> ctl, Class<P> picker, String... itemQty) {
        pickItems(ctl, R.id.btnAddItemList, picker, itemQty);
    }

    static <T extends Activity, P extends Activity> void pickItems(ActivityController<T> ctl, int addButton, Class<P> picker, String... itemQty) {
        Screens.click(ctl.get(), addButton);
        Intent pick = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(picker.getName(), pick.getComponent().getClassName());
        ActivityController<P> pc = Robolectric.buildActivity(picker, pick).setup();
        RecyclerView list = pc.get().findViewById(R.id.lvItems);
        // itemQty alternates item name and quantity, for example Bath Soap, 3. An odd length fails
        // at itemQty[i + 1].
        for (int i = 0; i < itemQty.length; i += 2) enterQty(list, itemQty[i], itemQty[i + 1]);
        // The picker is destroyed before the voucher screen is paused and resumed, mirroring a
        // return from the picker.
        pc.pause().stop().destroy();
        ctl.pause().resume();
        DeviceState.idle();
    }

    /** Types a quantity into the picker row of the item, as the user does (the row's field has focus). */
    static void enterQty(RecyclerView list, String itemName, String qty) {
        DeviceState.idle();
        // Picks the row whose tvIName text equals itemName exactly. The instanceof check skips
        // rows without a TextView at that id, and a missing row ends in the AssertionError.
        View row = Screens.row(list, r -> r.findViewById(R.id.tvIName) instanceof TextView
                && ((TextView) r.findViewById(R.id.tvIName)).getText().toString().equals(itemName));
        if (row == null) throw new AssertionError("no row for " + itemName);
        EditText et = (EditText) Screens.reach(row.findViewById(R.id.tvItemQty));
        // Focus first, then text: the order a user's tap and typing produce.
        et.requestFocus();
        Screens.reach(et).setText(qty);
        DeviceState.idle();
    }

    /** Ticks "confirmed", taps save and answers the upload prompt. */
    static void confirmSaveUpload(Activity screen, boolean upload) {
        confirmSaveUpload(screen, R.id.chConfirmed, R.id.btnSave, upload);
    }

    static void confirmSaveUpload(Activity screen, int confirm, int save, boolean upload) {
        ((CheckBox) Screens.reach(screen.findViewById(confirm))).setChecked(true);
        Screens.click(screen, save);
        DeviceState.idle();
        // The prompt is the latest AlertDialog shown. The positive button accepts the upload and
        // the negative button declines it.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("upload prompt", prompt);
        Screens.click(prompt.getButton(upload ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
        DeviceState.idle();
    }
}
