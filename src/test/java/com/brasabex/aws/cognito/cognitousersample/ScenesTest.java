/*
 * Robolectric tests of the scene editor flow. The home scenes tab starts SceneActions for a
 * result, the editor starts the ActionsTV or ActionsAR remote for a result, and
 * AppTestSupport.returnResult hands each result back as the system would. Scenes are saved to a
 * cloud API, and the tests check both the lists on screen and the scenarios in the stored place
 * data, including after the home screen is opened again. Some tests first seed scenes directly
 * with api POSTs built by sceneBody. One case checks that a delete the server refuses keeps the
 * row and shows an error dialog.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.ANA;
import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.api;
import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.row;
import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.brasabex.aws.cognito.cognitousersample.Tock.Scenes.SceneActions;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsAR;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsTV;
import com.brasabex.aws.cognito.cognitousersample.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Create, edit and delete scenes, stored on the cloud API. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    /**
     * Base of the scene endpoints; "create" and "update2" are appended to it.
     */
    private static final String SCENES = "https://scenes-api.example/dev/user/scenarios/";

    /**
     * Builds the JSON by plain concatenation with no escaping, so place and scene names passed in
     * must not contain quotes or backslashes.
     */
    private static String sceneBody(String place, String name) {
        return "{\"identity_id\":\"" + ANA + "\",\"environment_name\":\"" + place + "\",\"scenario_name\":\"" + name + "\"}";
    }

    @Test
    public void createdSceneIsEditedAndSaved() throws Exception {
        String place = AppTestSupport.newPlace();
        MainActivity main = AppTestSupport.openHome(place);
        main.findViewById(R.id.scenes_plus).performClick();
        // The plus button starts the editor for a result and already adds a row named "?" before
        // anything is saved.
        Intent started = AppTestSupport.startedForResult(main);
        RecyclerView scenes = main.findViewById(R.id.list);
        assertEquals("?", rowText(scenes, 0, R.id.text_center));

        SceneActions editor = Robolectric.buildActivity(SceneActions.class, started).setup().get();
        RecyclerView objects = editor.findViewById(R.id.choice_objects_grid);
        // Object grid positions used in these tests: 0 is a light, added as off on tap; 3 is the
        // air conditioner and 4 the TV, whose taps open a remote instead of adding an action
        // directly.
        row(objects, 0).performClick();                                  // light "Sala": off
        row(objects, 4).performClick();                                  // "TV da sala": its remote
        Intent remote = AppTestSupport.startedForResult(editor);
        ActionsTV tv = Robolectric.buildActivity(ActionsTV.class, remote).setup().get();
        tv.findViewById(R.id.power).performClick();
        tv.findViewById(R.id.vol_up).performClick();
        tv.findViewById(R.id.tv_confirmation).performClick();
        // Hands the remote's result intent back to the editor, as the system would on return.
        AppTestSupport.returnResult(editor, remote, tv);

        RecyclerView actions = editor.findViewById(R.id.list);
        // New actions go to the top of the list: the light, added first, ends at index 2, POWER is
        // at 1, and VOL +, pressed last, is at 0.
        assertEquals("VOL +", rowText(actions, 0, R.id.subtext_icon));
        assertEquals("POWER", rowText(actions, 1, R.id.subtext_icon));
        row(actions, 2).findViewById(R.id.action_icon).performClick();   // the light: off -> on
        assertEquals("ligar", rowText(actions, 2, R.id.subtext_icon));
        // Deleting VOL + leaves [POWER, light]; editor drag is on by default, and moving 1 to 0
        // gives [light, POWER], the order checked in the saved data.
        row(actions, 0).findViewById(R.id.delete_action_scene).performClick();
        AppTestSupport.clickOk();
        assertTrue(editor.actionsItemTouchHelperCallback.isLongPressDragEnabled());
        editor.actionsItemTouchHelperCallback.onMove(actions,
                actions.findViewHolderForAdapterPosition(1), actions.findViewHolderForAdapterPosition(0));

        editor.findViewById(R.id.actions_confirmation).performClick();
        AppTestSupport.waitFor(editor::isFinishing);
        AppTestSupport.returnResult(main, started, editor);
        // The placeholder name "?" is kept on save because no name was typed.
        assertEquals("?", rowText(scenes, 0, R.id.text_center));            // saved with no name

        JSONArray saved = AppTestSupport.stored(place).getJSONArray("scenarios");
        assertEquals(1, saved.length());
        assertEquals("?", saved.getJSONObject(0).getString("scenario_name"));
        JSONArray savedActions = saved.getJSONObject(0).getJSONArray("actions");
        // The light saved as on is stored as event "1" with section 1, followed by the TV key
        // stored as its full key code.
        assertEquals("1", savedActions.getJSONObject(0).getString("event"));
        assertEquals(1, savedActions.getJSONObject(0).getInt("section"));
        assertEquals("SAMSUNG-TV-smart-POWER", savedActions.getJSONObject(1).getString("event"));

        // reopened from the server: named, the TV editor confirmed with no key, saved again
        MainActivity again = AppTestSupport.openHome(place);
        RecyclerView reloaded = again.findViewById(R.id.list);
        // image_left opens the existing scene in the editor; confirming the TV remote with no key
        // pressed keeps the POWER action it was opened with.
        row(reloaded, 0).findViewById(R.id.image_left).performClick();
        started = AppTestSupport.startedForResult(again);
        editor = Robolectric.buildActivity(SceneActions.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.scenario_name)).setText("Jantar");
        actions = editor.findViewById(R.id.list);
        row(actions, 1).findViewById(R.id.action_icon).performClick();
        remote = AppTestSupport.startedForResult(editor);
        tv = Robolectric.buildActivity(ActionsTV.class, remote).setup().get();
        tv.findViewById(R.id.tv_confirmation).performClick();
        AppTestSupport.returnResult(editor, remote, tv);
        assertEquals("POWER", rowText(actions, 1, R.id.subtext_icon));
        editor.findViewById(R.id.actions_confirmation).performClick();
        AppTestSupport.waitFor(editor::isFinishing);
        AppTestSupport.returnResult(again, started, editor);
        assertEquals("Jantar", rowText(reloaded, 0, R.id.text_center));

        JSONObject scene = AppTestSupport.stored(place).getJSONArray("scenarios").getJSONObject(0);
        assertEquals("Jantar", scene.getString("scenario_name"));
        savedActions = scene.getJSONArray("actions");
        // After the second save the stored actions keep their order, light then TV, each with its
        // own object id.
        assertEquals("ana/casa/luz-sala", savedActions.getJSONObject(0).getString("object_id"));
        assertEquals("SAMSUNG-TV-smart-POWER", savedActions.getJSONObject(1).getString("event"));
        assertEquals("ana/casa/tv-sala", savedActions.getJSONObject(1).getString("object_id"));
    }

    /** Opens the scene editor's AR remote, presses the keys and confirms: the key it returns. */
    private static String confirmedAr(Intent remote, int... keys) {
        ActionsAR ar = Robolectric.buildActivity(ActionsAR.class, remote).setup().get();
        for (int key : keys) {
            ar.findViewById(key).performClick();
        }
        ar.findViewById(R.id.ar_confirmation).performClick();
        // getFunction reads the pressed key back out of the remote's result intent.
        return ActionsAR.getFunction(shadowOf(ar).getResultIntent());
    }

    @Test
    public void airConditionerActionReopensInItsSavedModeAndPower() throws Exception {
        MainActivity main = AppTestSupport.openHome(AppTestSupport.newPlace());
        main.findViewById(R.id.scenes_plus).performClick();
        SceneActions editor = Robolectric.buildActivity(SceneActions.class, AppTestSupport.startedForResult(main)).setup().get();
        row((RecyclerView) editor.findViewById(R.id.choice_objects_grid), 3).performClick();   // "Ar do quarto"
        Intent remote = AppTestSupport.startedForResult(editor);

        assertEquals("FAN-0-0-1", confirmedAr(remote, R.id.Fan));
        // The same remote intent is passed again with no keys pressed, so the returned key shows
        // the state the remote reopens in.
        assertEquals("reopened in FAN mode", "FAN-0-0-1", confirmedAr(remote));
        assertEquals("OFF", confirmedAr(remote, R.id.power));
        assertEquals("reopened off", "OFF", confirmedAr(remote));
        // Power on again returns to FAN, the mode it was in before it was turned off.
        assertEquals("on again in FAN mode", "FAN-0-0-1", confirmedAr(remote, R.id.power));
        // Two fan_up presses raise the last field from 1 to 3, and switching to Cool puts 22 in
        // the second field where FAN had 0.
        assertEquals("COOL-22-0-3", confirmedAr(remote, R.id.fan_up, R.id.fan_up, R.id.Cool));
    }

    @Test
    public void leavingTheEditorWithoutSavingKeepsTheScene() throws Exception {
        String place = AppTestSupport.newPlace();
        // Seeds a scene on the server with one dimmer action in section 3, so the editor opens an
        // existing scene.
        api("POST", SCENES + "create", sceneBody(place, "Leitura"));
        api("POST", SCENES + "update2", sceneBody(place, "Leitura").replace("}", ",\"scenario_update\":{\"scenario_name\":\"Leitura\","
                + "\"actions\":[{\"action_id\":\"d1\",\"device_id\":\"tock-light-01\",\"object_id\":\"ana/casa/dimmer\","
                + "\"section\":3,\"delay\":0,\"event\":\"170\",\"label\":\"Abajur\",\"type\":\"DIMMER\"}]}}"));
        MainActivity main = AppTestSupport.openHome(place);
        RecyclerView scenes = main.findViewById(R.id.list);
        row(scenes, 0).findViewById(R.id.image_left).performClick();
        Intent started = AppTestSupport.startedForResult(main);

        SceneActions editor = Robolectric.buildActivity(SceneActions.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.scenario_name)).setText("Estudo");
        // Renames the scene and adds an object, then leaves through the return button instead of
        // confirming.
        row((RecyclerView) editor.findViewById(R.id.choice_objects_grid), 1).performClick();
        editor.findViewById(R.id.scenes_actions_return).performClick();
        // Leaving still reports RESULT_OK, yet the home list keeps the old name and the stored
        // scene keeps its single action.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        AppTestSupport.returnResult(main, started, editor);

        assertEquals("Leitura", rowText(scenes, 0, R.id.text_center));
        assertEquals(1, AppTestSupport.stored(place).getJSONArray("scenarios").getJSONObject(0).getJSONArray("actions").length());

        // saved later, the scene is still found under its name
        row(scenes, 0).findViewById(R.id.image_left).performClick();
        started = AppTestSupport.startedForResult(main);
        editor = Robolectric.buildActivity(SceneActions.class, started).setup().get();
        // Confirming the reopened scene without changes saves it under its stored name, and the
        // dimmer keeps section 3.
        editor.findViewById(R.id.actions_confirmation).performClick();
        AppTestSupport.waitFor(editor::isFinishing);
        JSONObject saved = AppTestSupport.stored(place).getJSONArray("scenarios").getJSONObject(0);
        assertEquals("Leitura", saved.getString("scenario_name"));
        assertEquals("the dimmer keeps its section", 3, saved.getJSONArray("actions").getJSONObject(0).optInt("section"));
    }

    @Test
    public void deletedSceneIsRemovedAndAFailedDeleteShowsAnError() throws Exception {
        String place = AppTestSupport.newPlace();
        // Two scenes are seeded; deleting row 0 removes "Festa" and leaves "Sono", as the checks
        // below show.
        api("POST", SCENES + "create", sceneBody(place, "Festa"));
        api("POST", SCENES + "create", sceneBody(place, "Sono"));
        MainActivity main = AppTestSupport.openHome(place);
        RecyclerView scenes = main.findViewById(R.id.list);

        row(scenes, 0).findViewById(R.id.scene_delete).performClick();
        AppTestSupport.clickOk();
        AppTestSupport.waitFor(() -> scenes.getAdapter().getItemCount() == 1);
        assertEquals("Sono", rowText(scenes, 0, R.id.text_center));
        assertEquals(1, AppTestSupport.stored(place).getJSONArray("scenarios").length());

        // removed meanwhile from another phone: the server refuses, and the row stays
        api("POST", "https://api.scenes.example/dev/user/scenarios/delete", sceneBody(place, "Sono"));
        row(scenes, 0).findViewById(R.id.scene_delete).performClick();
        AppTestSupport.clickOk();
        // The refusal arrives asynchronously, so the test waits until the latest dialog shows the
        // delete_scene_error text.
        AppTestSupport.waitFor(() -> main.getString(R.string.delete_scene_error).equals(AppTestSupport.latestDialogMessage()));
        assertEquals(1, scenes.getAdapter().getItemCount());
    }
}
