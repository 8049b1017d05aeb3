package com.velletec.pos.sale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Moves between screens as a user would: the next started screen, a list row click, a picker's result. */
final class Screens {
    private Screens() {
    }

    /** Starts the screen the activity just asked for, with the intent it built. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        if (intent.getComponent() == null) throw new AssertionError(from.getClass().getSimpleName() + " started " + intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        CONTROLLERS.put(c.get(), c);
        return c.get();
    }

    /** The user comes back to the screen (another screen above it closed). */
    static void resume(Activity a) {
        CONTROLLERS.get(a).pause().resume();
        DeviceState.idle();
    }

    /** Types the text into the screen's entry field. */
    static void type(Activity screen, int id, String text) {
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the list row whose views show the text (row views as the list's adapter makes them). */
    static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks the child view `id` (0: the row itself) of the RecyclerView row whose `nameId` text is `name`. */
    static void clickRow(androidx.recyclerview.widget.RecyclerView list, int nameId, String name, int id) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView shown = row.findViewById(nameId);
            if (shown != null && name.equals(shown.getText().toString())) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Ticks the checkbox (or, with 0, clicks the row itself) of the RecyclerView row that shows the text. */
    static void tick(androidx.recyclerview.widget.RecyclerView list, String text, int checkBoxId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, text)) {
                (checkBoxId == 0 ? row : row.findViewById(checkBoxId)).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Lays out a list or screen (Robolectric does not) so its rows exist. */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    static boolean hasRow(ListView list, String text) {
        for (int i = 0; i < rows(list); i++) if (shows(list.getAdapter().getView(i, null, list), text)) return true;
        return false;
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static boolean shows(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The SelectFieldsActivity the screen started: picks the row showing the text and hands its result back. */
    static void pick(Activity from, String text) {
        choose(from, SelectFieldsActivity.class, R.id.listView, text);
    }

    /** The list screen the screen started for a result: waits for its rows, clicks the one showing the text, hands the result back. */
    static <T extends Activity> void choose(Activity from, Class<T> screen, int listId, String text) {
        Intent request = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        T picker = Robolectric.buildActivity(screen, request).setup().get();
        ListView list = picker.findViewById(listId);
        DeviceState.idleUntil(() -> hasRow(list, text));
        clickRow(list, text);
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
