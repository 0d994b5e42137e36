/*
 * Drives the schedule editor and the home screen under Robolectric against the test API, and
 * checks both what the screens show and what the server stores. Each test gets a new place and
 * runs with the default time zone set to São Paulo; the zone is put back after the test so other
 * test classes are not affected. Times and week days are entered and shown in local time but
 * stored in UTC, so assertions on the screen and on the stored JSON differ by three hours and
 * sometimes by a day. An editor is built from the intent the home screen started for a result, and
 * its result is handed back with returnResult.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.ANA;
import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.api;
import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.row;
import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.volley.NetworkDispatcher;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsTV;
import com.brasabex.aws.cognito.cognitousersample.Tock.schedules.ScheduleActions;
import com.brasabex.aws.cognito.cognitousersample.activity.MainActivity;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Create, edit, enable and delete schedules; the phone is in São Paulo (UTC-3). */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    /**
     * Captured when JUnit builds the instance, which is before newPlace changes the default, so
     * restoreZone gets the zone from before this test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private String place;

    @Before
    public void newPlace() {
        // Set before the place and any activity exist, so every conversion in the test uses UTC-3.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        place = AppTestSupport.newPlace();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Creates the schedule through the API instead of the editor: recurrent, 12:00 UTC on week day
     * 2, disabled, with one TV power action. At UTC-3 the home screen shows 12:00 as 09:00, which
     * the second test checks.
     */
    private void storeSchedule(String name) {
        api("POST", "https://tock-api.example/dev/user/schedules/create2", "{\"identity_id\":\"" + ANA
                + "\",\"environment_name\":\"" + place + "\",\"schedule_infos\":[{\"schedule_id\":\"s-" + name
                + "\",\"schedule_name\":\"" + name + "\",\"schedule_time\":\"12:00\",\"schedule_type\":\"RECURRENT\","
                + "\"schedule_week\":[2],\"schedule_state\":\"DISABLED\",\"schedule_action\":[{\"type\":\"ACTION\",\"action\":"
                + "{\"action_id\":\"a1\",\"device_id\":\"tock-ir-02\",\"object_id\":\"ana/casa/tv-sala\",\"delay\":0,"
                + "\"event\":\"SAMSUNG-TV-smart-POWER\",\"label\":\"TV da sala\",\"type\":\"CONTROL\"}}]}]}");
    }

    /**
     * Reads only the first stored schedule; each test here stores at most one per place.
     */
    private static JSONObject storedSchedule(String place) {
        return AppTestSupport.stored(place).optJSONArray("schedules").optJSONObject(0);
    }

    /**
     * The text_time click must come first so that the latest dialog is this time picker and not an
     * earlier dialog.
     */
    private static void pickTime(Activity editor, int hour, int minute) {
        editor.findViewById(R.id.text_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        AppTestSupport.clickOk();
    }

    /**
     * Waits for the editor to finish before passing its result on, so the home screen receives the
     * result the confirmation set.
     */
    private static ScheduleActions save(MainActivity main, Intent started, ScheduleActions editor) {
        editor.findViewById(R.id.schedule_confirmation).performClick();
        AppTestSupport.waitFor(editor::isFinishing);
        AppTestSupport.returnResult(main, started, editor);
        return editor;
    }

    @Test
    public void createdWeeklyScheduleIsSavedInUtcAndShownInLocalTime() throws Exception {
        // Creates a scene first, so "Luzes" is row 0 of the editor's scenes list.
        api("POST", "https://scenes-api.example/dev/user/scenarios/create", "{\"identity_id\":\"" + ANA
                + "\",\"environment_name\":\"" + place + "\",\"scenario_name\":\"Luzes\"}");
        MainActivity main = AppTestSupport.openHome(place);
        main.findViewById(R.id.schedules_plus).performClick();
        Intent started = AppTestSupport.startedForResult(main);
        ScheduleActions editor = Robolectric.buildActivity(ScheduleActions.class, started).setup().get();

        ((EditText) editor.findViewById(R.id.schedule_name)).setText("Regar");
        pickTime(editor, 22, 30);
        LinearLayout week = editor.findViewById(R.id.layout_week_buttons);
        week.getChildAt(1).performClick();                                  // Monday
        week.getChildAt(7).performClick();                                  // Sunday
        editor.findViewById(R.id.show_objects).performClick();
        RecyclerView objects = editor.findViewById(R.id.choice_objects_grid);
        // Each new action goes to the top of the actions list. After Quarto, Luzes and Sala are
        // added, the list is Sala, Luzes, Quarto; deleting row 0 leaves Luzes, Quarto.
        row(objects, 2).performClick();                                     // light "Quarto", off
        editor.findViewById(R.id.show_scenes).performClick();
        row((RecyclerView) editor.findViewById(R.id.choice_scenes), 0).performClick();
        row(objects, 0).performClick();                                     // light "Sala", then deleted
        RecyclerView actions = editor.findViewById(R.id.schedule_actions_list);
        row(actions, 0).findViewById(R.id.delete_action_scene).performClick();
        // Deleting an action asks for confirmation first.
        AppTestSupport.clickOk();
        row(actions, 1).findViewById(R.id.action_icon).performClick();      // "Quarto": off -> on
        assertEquals("ligar", rowText(actions, 1, R.id.subtext_icon));
        // The chosen scene is marked navy twice: the icon tint of its action row and an SRC_ATOP
        // filter on its image in the scenes picker.
        int navy = editor.getResources().getColor(R.color.tock_navy_blue);
        assertEquals(navy, row(actions, 0).findViewById(R.id.action_icon).getBackgroundTintList().getDefaultColor());
        assertEquals(new PorterDuffColorFilter(navy, PorterDuff.Mode.SRC_ATOP), ((ImageView) row(
                (RecyclerView) editor.findViewById(R.id.choice_scenes), 0).findViewById(R.id.image_left)).getColorFilter());
        // Calls the drag callback directly to move Quarto above Luzes, so the stored actions keep
        // that order.
        editor.actionsItemTouchHelperCallback.onMove(actions,
                actions.findViewHolderForAdapterPosition(1), actions.findViewHolderForAdapterPosition(0));
        save(main, started, editor);

        RecyclerView schedules = main.findViewById(R.id.list_schedules);
        assertEquals("22:30", rowText(schedules, 0, R.id.text_time));
        assertEquals("Seg Dom ", rowText(schedules, 0, R.id.text_time_day));
        JSONObject saved = storedSchedule(place);
        assertEquals("Regar", saved.getString("schedule_name"));
        // 22:30 at UTC-3 is 01:30 UTC on the next day. Monday and Sunday each move one day
        // forward, Sunday wrapping to the start of the week, which gives [1,0].
        assertEquals("01:30", saved.getString("schedule_time"));            // the next day in UTC
        assertEquals("[1,0]", saved.getJSONArray("schedule_week").toString());
        JSONArray savedActions = saved.getJSONArray("schedule_action");
        assertEquals("Quarto", savedActions.getJSONObject(0).getJSONObject("action").getString("label"));
        // The light that was switched from off to on is stored with event 1.
        assertEquals(1, savedActions.getJSONObject(0).getJSONObject("action").getInt("event"));
        assertEquals("Luzes", savedActions.getJSONObject(1).getString("scenario_name"));

        // A new home screen loads the schedule from the server and converts 01:30 UTC back to
        // 22:30 local.
        RecyclerView reloaded = AppTestSupport.openHome(place).findViewById(R.id.list_schedules);
        assertEquals("Regar", rowText(reloaded, 0, R.id.text_name));
        assertEquals("22:30", rowText(reloaded, 0, R.id.text_time));
        assertEquals("Seg Dom ", rowText(reloaded, 0, R.id.text_time_day));
    }

    @Test
    public void scheduleGoesBackUnchangedOrIsSavedForADate() throws Exception {
        storeSchedule("Luz");
        MainActivity main = AppTestSupport.openHome(place);
        RecyclerView schedules = main.findViewById(R.id.list_schedules);
        row(schedules, 0).performClick();
        Intent started = AppTestSupport.startedForResult(main);
        ScheduleActions editor = Robolectric.buildActivity(ScheduleActions.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.schedule_name)).setText("Outro");
        // Leaving with the return button sends nothing back, so the row keeps the stored name and
        // 12:00 UTC still shows as 09:00.
        editor.findViewById(R.id.schedules_actions_return).performClick();
        AppTestSupport.returnResult(main, started, editor);
        assertEquals("Luz", rowText(schedules, 0, R.id.text_name));
        assertEquals("09:00", rowText(schedules, 0, R.id.text_time));

        row(schedules, 0).performClick();
        started = AppTestSupport.startedForResult(main);
        editor = Robolectric.buildActivity(ScheduleActions.class, started).setup().get();
        // button_date switches the schedule from week days to a single date. DatePickerDialog
        // months start at 0, so (2027, 0, 15) is 15 January.
        editor.findViewById(R.id.button_date).performClick();
        editor.findViewById(R.id.text_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, 0, 15);
        AppTestSupport.clickOk();
        // 23:00 local is 02:00 UTC on the next day, so the date is stored as 2027-01-16 while the
        // screen shows 2027-01-15.
        pickTime(editor, 23, 0);
        RecyclerView actions = editor.findViewById(R.id.schedule_actions_list);
        // Clicking a TV action's icon opens ActionsTV. Confirming it without picking a key keeps
        // the POWER event.
        row(actions, 0).findViewById(R.id.action_icon).performClick();      // TV editor confirmed with no key
        Intent remote = AppTestSupport.startedForResult(editor);
        ActionsTV tv = Robolectric.buildActivity(ActionsTV.class, remote).setup().get();
        tv.findViewById(R.id.tv_confirmation).performClick();
        AppTestSupport.returnResult(editor, remote, tv);
        assertEquals("POWER", rowText(actions, 0, R.id.subtext_icon));
        save(main, started, editor);

        assertEquals("23:00", rowText(schedules, 0, R.id.text_time));
        assertEquals("2027-01-15", rowText(schedules, 0, R.id.text_time_day));
        JSONObject saved = storedSchedule(place);
        assertEquals("SCHEDULED", saved.getString("schedule_type"));
        assertEquals("2027-01-16", saved.getString("schedule_date"));
        assertEquals("02:00", saved.getString("schedule_time"));
        assertEquals("SAMSUNG-TV-smart-POWER", saved.getJSONArray("schedule_action").getJSONObject(0).getJSONObject("action").getString("event"));
    }

    @Test
    public void scheduleCreatedAsTheScreenIsLeftIsKeptOnTheServer() throws Exception {
        // Uses a controller so the home activity's lifecycle can be driven by hand.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                AppTestSupport.openHome(place).getIntent()).setup();
        home.get().findViewById(R.id.schedules_plus).performClick();
        // The screen is destroyed right after the plus click. The schedule that click creates must
        // still reach the server.
        home.pause().stop().destroy();
        // Waits for the latest dialog to close before reading the server.
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, AppTestSupport.stored(place).getJSONArray("schedules").length());
    }

    @Test
    public void scheduleIsEnabledDisabledAndDeleted() throws Exception {
        storeSchedule("Luz");
        MainActivity main = AppTestSupport.openHome(place);
        RecyclerView schedules = main.findViewById(R.id.list_schedules);
        RadioButton radio = row(schedules, 0).findViewById(R.id.radio_button);
        assertFalse(radio.isChecked());
        // Counts Volley dispatcher threads before any request, so the final check sees only the
        // threads these requests add.
        long dispatchers = volleyDispatchers();

        radio.performClick();
        // The model's state is polled because the change is applied only after the request
        // returns.
        AppTestSupport.waitFor(() -> "ENABLED".equals(main.schedules.get(0).getSchedule_state()));
        assertTrue(radio.isChecked());
        assertEquals("ENABLED", storedSchedule(place).getString("schedule_state"));
        radio.performClick();
        AppTestSupport.waitFor(() -> !radio.isChecked());
        assertEquals("DISABLED", storedSchedule(place).getString("schedule_state"));

        row(schedules, 0).findViewById(R.id.schedule_delete).performClick();
        AppTestSupport.clickOk();
        AppTestSupport.waitFor(() -> schedules.getAdapter().getItemCount() == 0);
        assertEquals(0, AppTestSupport.stored(place).getJSONArray("schedules").length());
        // Volley's default RequestQueue starts four NetworkDispatcher threads. At most four new
        // ones means the enable, disable and delete requests shared a single new queue.
        assertTrue("each request started threads of its own", volleyDispatchers() - dispatchers <= 4);
    }

    /**
     * Counts the live threads in the JVM that are Volley NetworkDispatcher instances.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
