/*
 * Robolectric tests that open MainActivity for a place through AppTestSupport.openHome and check
 * what its three tabs, greeting and drawer header show. They also check that a recreated activity
 * still answers its tab buttons, what an unknown place gives, and where signing out leads.
 * AppTestSupport does the shared work: opening the home screen, reading text from RecyclerView
 * rows, waiting on asynchronous conditions and reading the stored place data. The only state
 * shared between tests is the JVM default time zone, which one test changes and the After method
 * restores.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.activity.MainActivity;
import com.brasabex.aws.cognito.cognitousersample.activity.StartActivity;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The signed-in user's home fills the three tabs; signing out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Captured when the test instance is built, before any test body runs, so restoreZone can put
     * back whatever zone was the default before homeFillsTheTabs replaced it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs after every test; without it the São Paulo zone would leak into later tests in the same
     * JVM and shift the times they expect.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeFillsTheTabs() {
        // Set before openHome, so the schedules tab is built while this zone is the default.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        MainActivity main = AppTestSupport.openHome("casa");

        TabLayout tabs = main.findViewById(R.id.tabLayout_id);
        // Tab positions 0 to 2 are expected in this exact order.
        assertEquals("Casa", tabs.getTabAt(0).getText());
        assertEquals("Cenas", tabs.getTabAt(1).getText());
        assertEquals("Agenda", tabs.getTabAt(2).getText());
        assertEquals("Olá, Ana", ((TextView) main.findViewById(R.id.user_text)).getText().toString());
        assertEquals("Ana Souza", ((TextView) main.findViewById(R.id.textViewNavUser)).getText().toString());
        assertEquals("casa", ((TextView) main.findViewById(R.id.textViewNavUserSub)).getText().toString());

        RecyclerView lights = main.findViewById(R.id.lights_grid);
        // The place "casa" gives three lights and four controls; row 1 of each grid is checked by
        // text, and the light's subtext still holds the placeholder "esperando...".
        assertEquals(3, lights.getAdapter().getItemCount());
        assertEquals("Cozinha", AppTestSupport.rowText(lights, 1, R.id.text));
        assertEquals("esperando...", AppTestSupport.rowText(lights, 1, R.id.subtext));
        RecyclerView controls = main.findViewById(R.id.controls_grid);
        assertEquals(4, controls.getAdapter().getItemCount());
        assertEquals("TV da sala", AppTestSupport.rowText(controls, 1, R.id.text));

        RecyclerView scenes = main.findViewById(R.id.list);
        assertEquals("Boa noite", AppTestSupport.rowText(scenes, 0, R.id.text_center));
        assertEquals("Cinema", AppTestSupport.rowText(scenes, 1, R.id.text_center));

        // stored in UTC, shown in the phone's time: 09:30 UTC is 06:30 in São Paulo, and 02:00 UTC on
        // 2027-01-15 is 23:00 of the day before
        RecyclerView schedules = main.findViewById(R.id.list_schedules);
        assertEquals("06:30", AppTestSupport.rowText(schedules, 0, R.id.text_time));
        // Each chosen weekday is followed by a space, so the expected string ends with a trailing
        // space.
        assertEquals("Seg Ter Qua Qui Sex ", AppTestSupport.rowText(schedules, 0, R.id.text_time_day));
        assertEquals("23:00", AppTestSupport.rowText(schedules, 1, R.id.text_time));
        // A row with no weekdays shows a date in the day field, and that date is the converted
        // local one, not the stored UTC one.
        assertEquals("2027-01-14", AppTestSupport.rowText(schedules, 1, R.id.text_time_day));
    }

    @Test
    public void turnedPhoneRebuildsWorkingTabs() throws Exception {
        // A new place is used so that the stored counts checked below start from what this test
        // adds.
        String place = AppTestSupport.newPlace();
        MainActivity first = AppTestSupport.openHome(place);
        // Builds a second MainActivity from the first one's intent and recreates it, as on a
        // configuration change; every check after this runs against the instance returned by
        // turned.get().
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        turned.recreate();
        MainActivity main = turned.get();
        assertEquals("Sala", AppTestSupport.rowText((RecyclerView) main.findViewById(R.id.lights_grid), 0, R.id.text));
        main.findViewById(R.id.note).performClick();                   // opens the drawer it was given
        main.findViewById(R.id.scenes_plus).performClick();
        main.findViewById(R.id.schedules_plus).performClick();
        // Saving is asynchronous, so the test waits for the stored schedule and the scenes row
        // instead of asserting right after the clicks.
        AppTestSupport.waitFor(() -> AppTestSupport.stored(place).optJSONArray("schedules").length() == 1);
        AppTestSupport.waitFor(() -> ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() == 1);
        // No extra wait here: the scenes list already showing one row is taken as the point by
        // which the stored scene exists.
        assertEquals(1, AppTestSupport.stored(place).getJSONArray("scenarios").length());
    }

    @Test
    public void placeTheServerDoesNotKnowLeavesTheTabsEmpty() {
        // A place name the server does not know still opens the home screen; both lists come up
        // empty while the header shows the requested name.
        MainActivity main = AppTestSupport.openHome("nowhere");
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.lights_grid)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("nowhere", ((TextView) main.findViewById(R.id.textViewNavUserSub)).getText().toString());
    }

    @Test
    public void signOutGoesBackToTheSignInScreen() {
        MainActivity main = AppTestSupport.openHome("casa");
        ((NavigationView) main.findViewById(R.id.main_nav_view)).getMenu().performIdentifierAction(R.id.nav_user_sign_out, 0);
        // Robolectric records the started intent instead of launching it, so the test builds
        // StartActivity from it by hand.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(start.findViewById(R.id.user_pool_sign_in_view_id));
        // StartActivity must show the sign-in view and start nothing further, so the user stays on
        // the sign-in screen.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
