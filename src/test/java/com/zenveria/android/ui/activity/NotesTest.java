package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.ui.widget.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandinServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * From the start: the notes drawer of an item (NoteZenveriaActivity): add, edit and delete a note on the server;
 * a note added offline is kept and sent when the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends WithStandinServer {

    /**
     * Static so that the port saved on going offline is there when the server starts again.
     */
    private static int port;

    @Test
    public void notesAddedEditedDeletedAndQueuedOffline() {
        Activity viewer = AppDriver.open(AppDriver.open(AppDriver.signIn("STANDIN", "bob", "bob-pass"), "Documents"),
                "Sales slides");
        assertTrue(AppDriver.waitUntil(() -> viewer.findViewById(R.id.image_button_note).isShown(), 20000));
        viewer.findViewById(R.id.image_button_note).performClick();
        // Lets the drawer slide open; Robolectric moves it only as frames are drawn.
        pass(1000);

        addNote(viewer, "First note");
        assertTrue(AppDriver.waitUntil(() -> note(viewer, "First note") != null, 20000));
        assertEquals("First note", last("Zenveria.Notes.AddNote").get("noteText"));

        note(viewer, "First note").findViewById(R.id.image_button_note_edit).performClick();
        AppDriver.settle();
        answer("Edited note");
        assertTrue(AppDriver.waitUntil(() -> note(viewer, "Edited note") != null, 20000));
        assertEquals("Edited note", last("Zenveria.Notes.EditNote").get("noteText"));

        note(viewer, "Edited note").findViewById(R.id.image_button_note_delete).performClick();
        AppDriver.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitUntil(() -> note(viewer, "Edited note") == null
                && AppDriver.server.requests("Zenveria.Notes.DeleteNote").size() == 1, 20000));

        network(false);
        addNote(viewer, "Offline note");
        // The offline note must show in the list although no request reached a server.
        assertTrue(AppDriver.waitUntil(() -> note(viewer, "Offline note") != null, 20000));

        network(true);
        viewer.findViewById(R.id.image_button_note).performClick(); // closes the drawer
        // The queued note is checked for only after the drawer has been closed and opened again.
        pass(1000);
        viewer.findViewById(R.id.image_button_note).performClick(); // opens it again
        pass(1000);
        // AppDriver.server is the restarted server, so its single AddNote is the offline note. The
        // first note went to the earlier server.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.server.requests("Zenveria.Notes.AddNote").size() == 1, 20000));
        assertEquals("Offline note", last("Zenveria.Notes.AddNote").get("noteText"));
    }

    private static void addNote(Activity viewer, String text) {
        AppDriver.find(viewer.findViewById(R.id.parent_container), FloatingActionButton.class).performClick();
        AppDriver.settle();
        answer(text);
    }

    /** Types the text into the note dialog and confirms. */
    private static void answer(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        AppDriver.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    private static View note(Activity viewer, String text) {
        ListView list = viewer.findViewById(R.id.notes_list_view);
        // Gives null while the list is missing or hidden, as when the drawer is closed.
        return list == null || !list.isShown() ? null : AppDriver.rowOf(list, text);
    }

    private static Map<String, String> last(String action) {
        List<Map<String, String>> requests = AppDriver.server.requests(action);
        // Throws IndexOutOfBoundsException if the action was never requested.
        return requests.get(requests.size() - 1);
    }

    /**
     * The time a user takes: delayed work runs and the screen is drawn frame by frame (Robolectric draws nothing
     * by itself, and the drawer slides as it is drawn).
     */
    private static void pass(long millis) {
        View screen = AppDriver.front().getWindow().getDecorView();
        // Each side is at least 1, since Bitmap.createBitmap rejects a zero width or height.
        Bitmap frame = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // Steps of 16 ms, about one frame each. For 1000 ms that is 63 steps, from 0 to 992.
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(new Canvas(frame));
        }
        AppDriver.settle();
    }

    /**
     * The device loses or gets back its network, and says so as Android does; meanwhile the servers can't be
     * reached (they are back at the same address, as they were when the connection was lost).
     */
    private static void network(boolean connected) {
        if (connected) {
            try {
                // Same port as before, so the app finds the server at its old address.
                AppDriver.server = StandinServer.start(port);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            // The port is saved before stopping, for the restart.
            port = AppDriver.server.getPort();
            AppDriver.stopServer();
        }
        // The device reports its state only after the server has stopped or started. Anything the
        // app sends on reconnecting then finds the server up, and while offline nothing reaches
        // it.
        AppDriver.network(connected);
    }
}
