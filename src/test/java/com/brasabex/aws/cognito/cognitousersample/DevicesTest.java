/*
 * Drives the app under Robolectric against a live MQTT broker, with Device playing the hardware.
 * Each test opens the main screen of the place 'casa' through AppTestSupport.openHome, acts on a
 * tile, remote or scene row, and checks the exact topic and payload that Device.next returns.
 * Device reports travel the other way and are awaited with waitFor. Because next returns messages
 * in order, a check on the next message also proves that earlier clicks sent nothing.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.Tock.ControlPanel.ControlPanel;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.AR;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.TV;
import com.brasabex.aws.cognito.cognitousersample.activity.MainActivity;
import com.brasabex.aws.cognito.cognitousersample.activity.StartActivity;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Lights, remotes and scenes through the broker, and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Shadow topic prefix of the light used in 'casa'; tests append 'get', 'update' or
     * 'update/accepted'.
     */
    private static final String LIGHT = "$aws/things/tock-light-01/shadow/";

    static String tileState(MainActivity main, int position) {
        // Lays out the lights grid and reads a tile's subtext, which shows the on or off word.
        return AppTestSupport.rowText((RecyclerView) main.findViewById(R.id.lights_grid), position, R.id.subtext);
    }

    @Test
    public void lightIsSwitchedAndShowsTheDeviceReport() throws Exception {
        // The device listens on get and update, the topics the app publishes to.
        try (Device light = new Device(LIGHT + "get", LIGHT + "update")) {
            MainActivity main = AppTestSupport.openHome("casa");
            // on connecting, the app asks each light for its state
            assertEquals(LIGHT + "get", light.next()[0]);

            // Each pin of the reported state drives its own tile: pin1 drives tile 0 and pin2
            // drives tile 1.
            light.report(LIGHT + "update/accepted", "{\"state\":{\"reported\":{\"pin1\":1,\"pin2\":0}}}");
            AppTestSupport.waitFor(() -> "ligado".equals(tileState(main, 0)));
            assertEquals("desligado", tileState(main, 1));
            assertEquals(R.drawable.lamp_on, AppTestSupport.tab(main, ControlPanel.class).lights.get(0).getDrawableId());
            assertEquals(R.drawable.lamp_off, AppTestSupport.tab(main, ControlPanel.class).lights.get(1).getDrawableId());

            RecyclerView lights = main.findViewById(R.id.lights_grid);
            // Clicking a tile asks for the opposite of its reported state: tile 0 reported 1, so
            // it sends pin1 0.
            lights.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertArrayEquals(new String[]{LIGHT + "update", "{\"state\":{\"desired\": {\"pin1\":0}}}"}, light.next());
            lights.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertArrayEquals(new String[]{LIGHT + "update", "{\"state\":{\"desired\": {\"pin2\":1}}}"}, light.next());
        }
    }

    private static Intent openControl(MainActivity main, int position) {
        // The grid is laid out first so the tile's view holder exists; the intent returned is the
        // one the tile started.
        RecyclerView controls = main.findViewById(R.id.controls_grid);
        AppTestSupport.rowText(controls, position, R.id.text);
        controls.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens a remote behind the wait dialog, as its tile does, and waits for its code table. */
    private static <T extends Activity> T openRemote(MainActivity main, Class<T> remote, Intent intent) {
        // The tile normally shows this dialog itself; the wait below ends once the remote has
        // closed it.
        AppHelper.showWaitDialog("Abrindo controle ...", main, 17);
        T opened = Robolectric.buildActivity(remote, intent).setup().get();
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return opened;
    }

    @Test
    public void remotesOpenBeforeTheirCodesArriveAndSendNothingUntilThen() throws Exception {
        try (Device blaster = new Device("tock/tock-ir-01", "tock/tock-ir-02")) {
            MainActivity main = AppTestSupport.openHome("casa");
            CountDownLatch network = new CountDownLatch(1);               // a slow network
            CountDownLatch fetched = new CountDownLatch(2);
            // Every AsyncTask runs on its own thread, which first waits for the network latch for
            // at most 3 seconds; fetched counts down the AR and TV fetches.
            ShadowPausedAsyncTask.overrideExecutor(fetch -> new Thread(() -> {
                try {
                    network.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                fetch.run();
                fetched.countDown();
            }).start());
            AR ar = Robolectric.buildActivity(AR.class, openControl(main, 0)).setup().get();
            TV tv = Robolectric.buildActivity(TV.class, openControl(main, 1)).setup().get();
            assertTrue("the screen waited for the network", ShadowDialog.getLatestDialog().isShowing());
            ar.findViewById(R.id.temp_up).performClick();                 // no codes yet: nothing sent
            tv.findViewById(R.id.vol_up).performClick();
            network.countDown();
            // Both fetches have run by now, and idling lets their results reach the screens.
            AppTestSupport.waitFor(() -> fetched.getCount() == 0);
            AppTestSupport.idle();
            ar.findViewById(R.id.power).performClick();
            // Because the OFF code is the next message, it also proves that the clicks made before
            // the codes arrived sent nothing.
            assertArrayEquals(new String[]{"tock/tock-ir-01", "0x88C0051"}, blaster.next());   // OFF
            tv.findViewById(R.id.power).performClick();
            assertArrayEquals(new String[]{"tock/tock-ir-02", "0xE0E040BF"}, blaster.next());  // POWER
        }
    }

    @Test
    public void airConditionerSendsTheCodeOfEachKeyAndKeepsItsSettings() throws Exception {
        try (Device blaster = new Device("tock/tock-ir-01")) {
            MainActivity main = AppTestSupport.openHome("casa");
            // The same intent serves both opens, so the reopened remote controls the same air
            // conditioner.
            Intent intent = openControl(main, 0);
            AR ar = openRemote(main, AR.class, intent);
            assertEquals("Ar do quarto", ((TextView) ar.findViewById(R.id.text_header_ar)).getText().toString());

            ar.findViewById(R.id.power).performClick();
            assertEquals("0x88C0051", blaster.next()[1]);          // OFF
            ar.findViewById(R.id.temp_up).performClick();          // ignored while off
            ar.findViewById(R.id.power).performClick();
            assertEquals("0x8807006", blaster.next()[1]);          // COOL-22-0-0
            ar.findViewById(R.id.temp_up).performClick();
            assertEquals("0x8808007", blaster.next()[1]);          // COOL-23-0-0
            ar.findViewById(R.id.Fan).performClick();
            assertEquals("0x8820013", blaster.next()[1]);          // FAN-0-0-1
            ar.findViewById(R.id.swing).performClick();            // a TOGGLE swing sends it twice
            assertEquals("0x8820114", blaster.next()[1]);          // FAN-0-1-1
            assertEquals("0x8820013", blaster.next()[1]);          // FAN-0-0-1
            ar.finish();

            // A new activity for the same control shows the temperature left at 23 and keeps FAN
            // mode and fan speed 2.
            AR again = openRemote(main, AR.class, intent);
            assertEquals("23 °C", ((TextView) again.findViewById(R.id.view_temp)).getText().toString());
            again.findViewById(R.id.fan_up).performClick();
            assertEquals("0x8820024", blaster.next()[1]);          // FAN-0-0-2
            again.findViewById(R.id.power).performClick();
            assertEquals("0x88C0051", blaster.next()[1]);          // OFF
            again.findViewById(R.id.power).performClick();
            assertEquals("0x8820024", blaster.next()[1]);          // on again in FAN mode: FAN-0-0-2
            again.findViewById(R.id.fan_up).performClick();
            assertEquals("0x8820035", blaster.next()[1]);          // FAN-0-0-3
            again.findViewById(R.id.Cool).performClick();
            assertEquals("0x880803A", blaster.next()[1]);          // COOL-23-0-3: the fan kept at 3
        }
    }

    @Test
    public void tvSendsPowerVolumeChannelAndNumbers() throws Exception {
        try (Device blaster = new Device("tock/tock-ir-02")) {
            MainActivity main = AppTestSupport.openHome("casa");
            TV tv = openRemote(main, TV.class, openControl(main, 1));
            // Six keys are clicked, but only the first five messages are checked, in order.
            int[] keys = {R.id.power, R.id.vol_up, R.id.ch_down, R.id.number, R.id.n5, R.id.nOk};
            String[] codes = {"0xE0E040BF", "0xE0E0E01F", "0xE0E008F7", "0xE0E0906F", "0xE0E016E9"};
            for (int key : keys) {
                tv.findViewById(key).performClick();
            }
            for (String code : codes) {
                assertArrayEquals(new String[]{"tock/tock-ir-02", code}, blaster.next());
            }
        }
    }

    @Test
    public void onOffTvStaysOffWhenReopened() throws Exception {
        try (Device blaster = new Device("tock/tock-ir-03")) {
            MainActivity main = AppTestSupport.openHome("casa");
            // Control tile 3 is the on/off TV, which sends on tock/tock-ir-03.
            Intent intent = openControl(main, 3);
            TV tv = openRemote(main, TV.class, intent);
            tv.findViewById(R.id.power).performClick();
            assertEquals("0x20DFA35C", blaster.next()[1]);         // POWEROFF
            tv.finish();

            TV again = openRemote(main, TV.class, intent);
            // The dim animation is sampled at the current time; an alpha of 0.4 shows that the
            // screen is drawn dimmed.
            Animation dim = again.findViewById(R.id.TvRelativeLayout).getAnimation();
            assertNotNull("reopened off, the screen is not dimmed", dim);
            Transformation drawn = new Transformation();
            dim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), drawn);
            assertEquals(0.4f, drawn.getAlpha(), 0.001f);
            again.findViewById(R.id.vol_up).performClick();        // ignored while off
            again.findViewById(R.id.power).performClick();
            assertEquals("0x20DF23DC", blaster.next()[1]);         // POWERON
        }
    }

    @Test
    public void sceneRowRunsTheScene() throws Exception {
        // '#' catches the scene message whatever the rest of its topic is.
        try (Device cloud = new Device("scenarios/#")) {
            MainActivity main = AppTestSupport.openHome("casa");
            RecyclerView scenes = main.findViewById(R.id.list);
            // Row 1 is the scene 'Cinema'; laying out the list gives it a view holder.
            AppTestSupport.rowText(scenes, 1, R.id.text_center);
            scenes.findViewHolderForAdapterPosition(1).itemView.performClick();
            String[] message = cloud.next();
            // The topic ends with the user's identity id, the same one as AppTestSupport.ANA.
            assertEquals("scenarios/us-east-1:4f1c2a9e-6b7d-4e0a-9c3b-1a2b3c4d5e6f", message[0]);
            // The payload wraps the run request in message_iot, holding the scene and place names.
            JSONObject run = new JSONObject(message[1]).getJSONObject("message_iot");
            assertEquals("Cinema", run.getString("scenario_name"));
            assertEquals("casa", run.getString("environment_name"));
        }
    }

    @Test
    public void pullToRefreshRestartsSignedInWithWorkingSubscriptions() throws Exception {
        try (Device light = new Device(LIGHT + "get")) {
            MainActivity main = AppTestSupport.openHome("casa");
            // Taking the first shadow get out of the queue means the get checked later must come
            // from the restarted screen.
            light.next();
            // Refresh finishes the main screen and starts StartActivity, which, since the user is
            // still signed in, goes straight on to a new main screen.
            main.onRefresh();
            assertTrue(main.isFinishing());
            StartActivity start = Robolectric.buildActivity(StartActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            Intent next = shadowOf(start).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // A fresh get shows the new main screen asked for the light states again.
            assertEquals(LIGHT + "get", light.next()[0]);

            // The report reaching tile 1 shows the subscriptions still work after the restart.
            light.report(LIGHT + "update/accepted", "{\"state\":{\"reported\":{\"pin2\":1}}}");
            AppTestSupport.waitFor(() -> "ligado".equals(tileState(again, 1)));
        }
    }
}
