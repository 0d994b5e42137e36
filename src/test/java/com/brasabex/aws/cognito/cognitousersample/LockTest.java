/*
 * A Robolectric test of the lock toggles on the three home tabs. Each tab holds an
 * AppHelper.SimpleItemTouchHelperCallback whose long-press drag and swipe flags follow that tab's
 * lock. The test flips each toggle, drives the callbacks directly with onMove and onSwiped, and
 * checks the rows on screen and the stored place data.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.rowText;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.brasabex.aws.cognito.cognitousersample.Tock.ControlPanel.ControlPanel;
import com.brasabex.aws.cognito.cognitousersample.Tock.Scenes.ScenesScreen;
import com.brasabex.aws.cognito.cognitousersample.Tock.schedules.SchedulesScreen;
import com.brasabex.aws.cognito.cognitousersample.activity.MainActivity;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock icons of the three tabs allow drag and swipe only while unlocked. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Drag and swipe are checked together because one lock is expected to switch both; locked
     * means both flags are false.
     */
    private static void assertLocked(AppHelper.SimpleItemTouchHelperCallback callback, boolean locked) {
        assertEquals(!locked, callback.isLongPressDragEnabled());
        assertEquals(!locked, callback.isItemViewSwipeEnabled());
    }

    @Test
    public void lockIconsUnlockDragAndSwipeInTheListsOnly() {
        MainActivity main = AppTestSupport.openHome("casa");
        ControlPanel panel = AppTestSupport.tab(main, ControlPanel.class);
        assertLocked(panel.lightsItemTouchHelperCallback, true);
        // One click on drag_enable unlocks both the lights and the controls callbacks, so the two
        // grids share a single lock.
        main.findViewById(R.id.drag_enable).performClick();
        assertLocked(panel.lightsItemTouchHelperCallback, false);
        assertLocked(panel.controlsItemTouchHelperCallback, false);
        RecyclerView lights = main.findViewById(R.id.lights_grid);
        rowText(lights, 0, R.id.text);
        // Moving position 0 to 2 shifts the rows in between up rather than swapping: [Sala,
        // Cozinha, third] becomes [Cozinha, third, Sala].
        panel.lightsItemTouchHelperCallback.onMove(lights,
                lights.findViewHolderForAdapterPosition(0), lights.findViewHolderForAdapterPosition(2));
        assertEquals("Cozinha", rowText(lights, 0, R.id.text));
        assertEquals("Sala", rowText(lights, 2, R.id.text));
        // Always swipes row 0 until the grid is empty, so the loop ends whatever the number of
        // lights; each pass reads row 0 before its view holder is looked up.
        while (lights.getAdapter().getItemCount() > 0) {                // every light swiped away
            rowText(lights, 0, 0);
            panel.lightsItemTouchHelperCallback.onSwiped(lights.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        }
        main.findViewById(R.id.drag_enable).performClick();
        // Locking again with an empty grid still turns both flags off, so the lock does not depend
        // on the rows.
        assertLocked(panel.lightsItemTouchHelperCallback, true);

        ScenesScreen scenes = AppTestSupport.tab(main, ScenesScreen.class);
        // The scenes tab still starts locked after the lights were unlocked and locked again, so
        // each tab keeps its own lock.
        assertLocked(scenes.scenesItemTouchHelperCallback, true);
        main.findViewById(R.id.scenes_secure).performClick();
        assertLocked(scenes.scenesItemTouchHelperCallback, false);

        SchedulesScreen schedules = AppTestSupport.tab(main, SchedulesScreen.class);
        assertLocked(schedules.schedulesItemTouchHelperCallback, true);
        main.findViewById(R.id.schedules_secure).performClick();
        assertLocked(schedules.schedulesItemTouchHelperCallback, false);
        RecyclerView list = main.findViewById(R.id.list_schedules);
        rowText(list, 0, R.id.text_name);
        // Swiping removes the first schedule from the list only; at the time of the check the
        // stored data for "casa" still holds two schedules.
        schedules.schedulesItemTouchHelperCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals("Viagem", rowText(list, 0, R.id.text_name));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(2, AppTestSupport.stored("casa").optJSONArray("schedules").length());
        main.findViewById(R.id.schedules_secure).performClick();
        assertLocked(schedules.schedulesItemTouchHelperCallback, true);
    }
}
