/*
 * Exercises DataStore and the AlertDialogHelper.show overloads directly on a started MainActivity,
 * reusing start, click and texts from MenuJobsTest. Saved is a two-field StateSerializable whose
 * serialize throws when text is null, which lets the store test reach a failing save. The dialog
 * test reads each dialog with latest() right after its show call, and every listener writes into
 * one list whose full order is checked at the end.
 */
package com.quavatia.babara.reversi.menu;

import static com.quavatia.babara.reversi.menu.MenuJobsTest.click;
import static com.quavatia.babara.reversi.menu.MenuJobsTest.start;
import static com.quavatia.babara.reversi.menu.MenuJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.quavatia.babara.R;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.dialog.AlertDialogHelper;
import com.quavatia.babara.state.StateSerializable;
import com.quavatia.babara.storage.DataStore;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The library calls no screen of the app makes: DataStore and the AlertDialogHelper.show overloads. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * Writes number before text and reads them back in the same order; with a null text, serialize
     * throws before writing anything, so DataStore.save sees a failure.
     */
    static class Saved implements StateSerializable {
        int number;
        String text;

        public void serialize(ObjectOutputStream out) throws IOException {
            if (text == null)
                throw new IOException("nothing to save");
            out.writeInt(number);
            out.writeUTF(text);
        }

        public void deserialize(ObjectInputStream in) throws IOException {
            number = in.readInt();
            text = in.readUTF();
        }
    }

    static Saved saved(int number, String text) {
        Saved s = new Saved();
        s.number = number;
        s.text = text;
        return s;
    }

    /**
     * The test expects DataStore's file in the started activity's cache folder, so start() runs
     * before the store is touched.
     */
    @Test
    public void dataStoreSavesLoadsReadsFirstIntAndDeletesInTheCacheFolder() {
        MainActivity a = start();
        DataStore store = new DataStore();
        File file = new File(a.getCacheDir(), "game.dat");
        Saved back = new Saved();
        assertFalse(store.hasData("game.dat"));
        assertEquals(-1, store.readFirstIntData("game.dat"));
        assertFalse(store.load("game.dat", back));

        // The second save overwrites the first, so readFirstIntData returns 42, not 7: it reads
        // the int that serialize wrote first, the number field.
        assertTrue(store.save("game.dat", saved(7, "first")));
        assertTrue(store.save("game.dat", saved(42, "board")));
        assertTrue(file.length() > 0);
        assertTrue(store.hasData("game.dat"));
        assertEquals(42, store.readFirstIntData("game.dat"));
        assertTrue(store.load("game.dat", back));
        assertEquals(42, back.number);
        assertEquals("board", back.text);

        store.delete("game.dat");
        assertFalse(file.exists() || store.hasData("game.dat"));
        // A failing serializer reports false, and what it left cannot be loaded.
        assertFalse(store.save("game.dat", saved(1, null)));
        assertFalse(store.load("game.dat", back));
        // Both calls must give false for a null object: if save returned true, the || would
        // short-circuit and the assertion would fail anyway.
        assertFalse(store.save("game.dat", null) || store.load("game.dat", null));
    }

    /**
     * Robolectric's most recently created dialog, cast to the support AlertDialog; a dialog of any
     * other class would make the cast throw.
     */
    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The helper's icon is the background of the view with id alert_dialog_sub_title; the shadow
     * reports which drawable resource that background came from.
     */
    static int icon(AlertDialog d) {
        View icon = d.findViewById(R.id.alert_dialog_sub_title);
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    /**
     * The int after the context picks the icon: 0 gives icon_babara_reversi, 1 gives
     * icon_bluetooth and 2 gives icon_multiplayer, while the title stays "Reversi" in every case.
     */
    @Test
    public void alertDialogHelperOverloadsShowTitleIconMessageButtonsAndCallListeners() {
        MainActivity a = start();
        final List<String> heard = new ArrayList<String>();
        DialogInterface.OnClickListener click = (d, which) -> heard.add("click " + which);
        DialogInterface.OnCancelListener cancel = d -> heard.add("cancel");

        AlertDialogHelper.show(a, 0, R.string.babaralib_msg_exit_app, R.string.babaralib_ok);
        AlertDialog d = latest();
        assertEquals(Arrays.asList("Reversi", "Exit the app?", "OK"), texts(d));
        assertEquals(R.drawable.icon_babara_reversi, icon(d));
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());

        AlertDialogHelper.show(a, 1, R.string.babaralib_msg_update_available, R.string.babaralib_yes, click,
                R.string.babaralib_no, click);
        d = latest();
        assertEquals(Arrays.asList("Reversi", "A new version is available. Open the store to update?", "No", "Yes"), texts(d));
        assertEquals(R.drawable.icon_bluetooth, icon(d));
        click(d, DialogInterface.BUTTON_NEGATIVE);
        // No cancel listener was passed to this overload, so this cancel records nothing; only the
        // negative click is heard.
        d.cancel();

        AlertDialogHelper.show(a, 2, R.string.babaralib_alert, R.string.babaralib_ok, click, R.string.babaralib_finish_app,
                null, cancel);
        d = latest();
        assertEquals(R.drawable.icon_multiplayer, icon(d));
        d.cancel();
        // Dialog.cancel delivers its cancel listener through a message on the main looper, so
        // "cancel" reaches heard only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // With no context the director's activity is used.
        AlertDialogHelper.show(null, 0, "Saved.", R.string.babaralib_ok, click);
        d = latest();
        assertEquals(Arrays.asList("Reversi", "Saved.", "OK"), texts(d));
        click(d, DialogInterface.BUTTON_POSITIVE);

        AlertDialogHelper.show(a, 1, "Connect?", "Go", click, "Stay", click, cancel);
        d = latest();
        assertEquals(Arrays.asList("Reversi", "Connect?", "Stay", "Go"), texts(d));
        assertEquals(R.drawable.icon_bluetooth, icon(d));
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());

        assertEquals(Arrays.asList("click " + DialogInterface.BUTTON_NEGATIVE, "cancel",
                "click " + DialogInterface.BUTTON_POSITIVE, "click " + DialogInterface.BUTTON_POSITIVE), heard);

        // A finishing activity gets no dialog.
        a.finish();
        // Counts are compared because every earlier dialog stays in the shown list; an unchanged
        // count proves that show built nothing for the finishing activity.
        int shown = ShadowDialog.getShownDialogs().size();
        AlertDialogHelper.show(null, 0, "Late.", R.string.babaralib_ok, click);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
