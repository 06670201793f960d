/*
 * Reuses MoreGamesTest's open, text and tap helpers but none of its class setup, so nothing here
 * starts a server or writes a list. The rows come from whatever is already answering the list URL.
 */
package com.sytario.capf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Starts the app against the ROM server (see README): opens MoreGames under Robolectric, prints what the
// screen shows and, given -Dtap=N, taps game N and prints what followed. Not part of the default test run.
@RunWith(RobolectricTestRunner.class)
public class MoreGamesRun {

    @Test
    public void run() throws Exception {
        MoreGames activity = MoreGamesTest.open();
        GridView promoted = activity.findViewById(R.id.more_games_list);
        for (int i = 0; i < promoted.getAdapter().getCount(); i++) {
            System.out.println("Promoted app: " + MoreGamesTest.text(promoted, i, R.id.game_name));
        }
        GridView games = activity.findViewById(R.id.gv_downloadable_roms);
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            System.out.println("Game " + i + ": " + MoreGamesTest.text(games, i, R.id.game_name)
                    + " [" + MoreGamesTest.text(games, i, R.id.game_state) + "]");
        }
        String tap = System.getProperty("tap");
        // Without the tap property, the run stops after printing the rows.
        if (tap == null) {
            return;
        }
        MoreGamesTest.tap(games, Integer.parseInt(tap));
        // Waits while the dialog shows, for up to 30000 passes of 20 ms (about ten minutes),
        // idling the main looper each pass so that results posted to it arrive.
        for (int i = 0; i < 30000 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        // An intent with data prints its URI, otherwise its target class, followed by its extras.
        // When nothing was started, the latest toast is printed instead.
        System.out.println("Tapped game " + tap + ": " + (started != null ? "started "
                + (started.getData() != null ? started.getDataString() : started.getComponent().getClassName()) + " " + started.getExtras()
                : "toast " + ShadowToast.getTextOfLatestToast()));
    }
}
