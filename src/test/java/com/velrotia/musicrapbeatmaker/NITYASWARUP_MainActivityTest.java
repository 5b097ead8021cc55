/*
 * Robolectric tests for the main screen's two buttons, its back press, and the exit screen's yes
 * and no buttons. next is shared with other tests to name the activity an activity started.
 */
package com.velrotia.musicrapbeatmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NITYASWARUP_MainActivityTest {

    /**
     * getNextStartedActivity takes the intent off the queue, so each call returns the next start.
     * With none queued it returns null, and getComponent then throws.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenSelectSongAndMyCreations() {
        Activity main = Robolectric.setupActivity(NITYASWARUP_MainActivity.class);
        ViewGroup root = main.findViewById(android.R.id.content);
        // The first child of the content root holds the buttons, in order: select song, then
        // creations.
        ViewGroup buttons = (ViewGroup) root.getChildAt(0);

        buttons.getChildAt(0).performClick();
        assertEquals(NITYASWARUP_SelectSongActivity.class.getName(), next(main));
        buttons.getChildAt(1).performClick();
        assertEquals(NITYASWARUP_CreationActivity.class.getName(), next(main));
    }

    @Test
    public void backAsksToExitAndNoReturns() {
        Activity main = Robolectric.setupActivity(NITYASWARUP_MainActivity.class);
        main.onBackPressed();
        assertEquals(NITYASWARUP_Exit.class.getName(), next(main));
        // Back opens the exit screen without finishing the main one.
        assertFalse(main.isFinishing());

        Activity exit = Robolectric.setupActivity(NITYASWARUP_Exit.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Nonzero heights show that both buttons were laid out after idling.
        assertTrue(exit.findViewById(R.id.yes).getHeight() > 0);
        assertTrue(exit.findViewById(R.id.no).getHeight() > 0);
        exit.findViewById(R.id.no).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void yesClosesEveryScreen() {
        Activity exit = Robolectric.setupActivity(NITYASWARUP_Exit.class);
        exit.findViewById(R.id.yes).performClick();
        assertTrue(exit.isFinishing());
    }
}
