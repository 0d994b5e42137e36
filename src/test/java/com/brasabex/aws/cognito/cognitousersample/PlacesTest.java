/*
 * A Robolectric test of the places screen reached from the drawer. It lists the user's places,
 * adds one through a dialog, and makes a chosen place the default. Choosing stores the name in the
 * "user" shared preferences and restarts the app through StartActivity, whose next activity is a
 * home screen for the new place.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static com.brasabex.aws.cognito.cognitousersample.AppTestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.Tock.myPlaces.MyPlaces;
import com.brasabex.aws.cognito.cognitousersample.activity.MainActivity;
import com.brasabex.aws.cognito.cognitousersample.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** List, create and choose the default place from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Test
    public void placeIsCreatedAndChosenAndTheAppRestartsIntoIt() throws Exception {
        MainActivity main = AppTestSupport.openHome("casa");
        ((NavigationView) main.findViewById(R.id.main_nav_view)).getMenu().performIdentifierAction(R.id.nav_user_my_places, 0);
        MyPlaces places = Robolectric.buildActivity(MyPlaces.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = places.findViewById(R.id.list_places);
        // The list has no adapter until the places load, so the test waits for one before reading
        // rows.
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("casa", rowText(list, 0, R.id.text_center));
        assertEquals("praia", rowText(list, 1, R.id.text_center));

        // The nanoTime suffix gives each run a name that no earlier run created on the server.
        String name = "Sítio de Campo " + System.nanoTime();
        // The new place is expected at index count, right after the existing rows.
        int count = list.getAdapter().getItemCount();
        places.findViewById(R.id.places_plus).performClick();
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(name);
        AppTestSupport.clickOk();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == count + 1);
        assertEquals(name, rowText(list, count, R.id.text_center));
        // Also asks the server for the identity's environments, so the new place must exist beyond
        // the app's own list.
        assertTrue(AppTestSupport.api("GET", "https://api.myplaces.example/dev/user/environments2?identity="
                + AppTestSupport.ANA, null).toString().contains(name));

        // Tapping the row asks for confirmation; after OK the name becomes the stored default and
        // MyPlaces finishes.
        AppTestSupport.row(list, count).performClick();
        AppTestSupport.clickOk();
        assertEquals(name, places.getSharedPreferences("user", 0).getString("environment_name", null));
        assertTrue(places.isFinishing());
        Intent restart = shadowOf(places).getNextStartedActivity();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
        // StartActivity goes straight on to MainActivity here, and the new home loads the chosen
        // place, which shows three lights.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals(name, ((TextView) home.findViewById(R.id.textViewNavUserSub)).getText().toString());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.lights_grid)).getAdapter().getItemCount());
    }
}
