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

    /** Types the text into the screen's entry field, once a user can reach it. */
    static void type(Activity screen, int id, String text) {
        ((android.widget.EditText) reach(screen.findViewById(id))).setText(text);
    }

    /** Taps the screen's view, once a user can reach it. */
    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    static void click(View parent, int id) {
        click(parent.findViewById(id));
    }

    static void click(View v) {
        reach(v).performClick();
    }

    /**
     * Fails unless a user could reach the view on the phone-sized window (robolectric.properties):
     * shown, not zero-sized, and inside the window once its scrolling parents have scrolled to it.
     */
    static <V extends View> V reach(V v) {
        if (v == null) throw new AssertionError("no such view on the screen");
        DeviceState.idle();
        String name = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
        if (!v.isShown()) throw new AssertionError(name + " is hidden");
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        DeviceState.idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        View window = v.getRootView();
        if (v.getWidth() == 0 || v.getHeight() == 0 || !v.getGlobalVisibleRect(shown)
                || !shown.intersect(0, 0, window.getWidth(), window.getHeight()) || shown.isEmpty()) {
            throw new AssertionError(name + " is outside the window (" + v.getWidth() + "x" + v.getHeight() + " at " + shown + ")");
        }
        return v;
    }

    /** Clicks the list row whose views show the text (row views as the list's adapter makes them). */
    static void clickRow(ListView list, String text) {
        reach(list);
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
        View row = row(list, r -> r.findViewById(nameId) instanceof android.widget.TextView
                && name.equals(((android.widget.TextView) r.findViewById(nameId)).getText().toString()));
        if (row == null) throw new AssertionError("no row " + name);
        click(id == 0 ? row : row.findViewById(id));
    }

    /** Ticks the checkbox (or, with 0, clicks the row itself) of the RecyclerView row that shows the text. */
    static void tick(androidx.recyclerview.widget.RecyclerView list, String text, int checkBoxId) {
        View row = row(list, r -> shows(r, text));
        if (row == null) throw new AssertionError("no row shows " + text);
        click(checkBoxId == 0 ? row : row.findViewById(checkBoxId));
    }

    /** The first RecyclerView row that `match` accepts, scrolled into the window as a user would (null: none). */
    static View row(androidx.recyclerview.widget.RecyclerView list, java.util.function.Predicate<View> match) {
        reach(list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            DeviceState.idle();
            androidx.recyclerview.widget.RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && match.test(h.itemView)) return h.itemView;
        }
        return null;
    }

    /** A list or screen that a user can reach, laid out at full length as a user sees it by scrolling, so its rows exist. */
    static void layout(View v) {
        reach(v);
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getTop() + 4000);
    }

    static boolean hasRow(ListView list, String text) {
        reach(list);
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
