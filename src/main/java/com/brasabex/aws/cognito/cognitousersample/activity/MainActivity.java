/*
 * Runs the main screen after sign-in. It reads the saved user and environment names, fetches the
 * user's objects, scenes and schedules in one blocking HTTP GET, and parses them into the
 * activity's lists. Those same lists go to AppHelper and to three tab fragments shown in a
 * ViewPager under a TabLayout. While parsing devices it queues MQTT topics, then calls
 * AppHelper.mqttSubscribes and mqttGetStates; shadow messages that arrive later update the light
 * views on the UI thread. Results from the scene and schedule editors come back through
 * onActivityResult and replace entries by index.
 */
package com.brasabex.aws.cognito.cognitousersample.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.ControlPanel.ControlPanel;
import com.brasabex.aws.cognito.cognitousersample.Tock.Scenes.Scene;
import com.brasabex.aws.cognito.cognitousersample.Tock.Scenes.SceneActions;
import com.brasabex.aws.cognito.cognitousersample.Tock.Scenes.ScenesScreen;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ControlAr;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ControlTV;
import com.brasabex.aws.cognito.cognitousersample.Tock.myPlaces.MyPlaces;
import com.brasabex.aws.cognito.cognitousersample.Tock.schedules.Schedule;
import com.brasabex.aws.cognito.cognitousersample.Tock.schedules.ScheduleActions;
import com.brasabex.aws.cognito.cognitousersample.Tock.schedules.ScheduleDate;
import com.brasabex.aws.cognito.cognitousersample.Tock.schedules.ScheduleRecurrent;
import com.brasabex.aws.cognito.cognitousersample.Tock.schedules.SchedulesScreen;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Control;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.ItemObject;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Light;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own pull-to-refresh listener, ViewPager page listener and MQTT message
 * callback, and it registers itself for each in onCreate and setUpViewPager.
 */
public class MainActivity extends AppCompatActivity  implements SwipeRefreshLayout.OnRefreshListener,
        ViewPager.OnPageChangeListener, AWSIotMqttNewMessageCallback {

    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView nDrawer;

    private TabLayout tabLayout;
    private ViewPagerAdapter viewPageAdapter;
    private ViewPager viewPager;

    /**
     * Index of the selected tab. onPageSelected keeps it current and setupTablayout reads it to
     * choose which icon to highlight.
     */
    private int currentPage = 0;

    // referência para request code das ações das cenas;
    public final static int ADD_ACTION_SCENE = 1;
    public final static int ADD_ACTION_SCHEDULE = 2;


    public ArrayList<Light> lights = new ArrayList<>();


    /**
     * Filled only in one place: the TV branch of fillListObjects where power_type is missing.
     * Every other device goes only into itemsObject.
     */
    public ArrayList<Control> controls = new ArrayList<>();


    public ArrayList<Scene> scenes = new ArrayList<>();


    public ArrayList<Schedule> schedules = new ArrayList<>();
    /**
     * Mixed list of lights and controls, in the order the server returned them. ControlPanel and
     * AppHelper receive this same list object.
     */
    ArrayList<ItemObject> itemsObject = new ArrayList<>();

    /**
     * Both start empty and are set from SharedPreferences in onCreate before getDataUser puts
     * environmentName into the request URL.
     */
    String userName ="";
    String environmentName = "";

    ControlPanel controlPanel;
    ScenesScreen scenesScreen;
    SchedulesScreen schedulesScreen;

    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs get their lists and drawer from this activity when it builds them below, so
        // saved tab fragments, which the system would rebuild empty, are not restored.
        super.onCreate(null);

        setContentView(R.layout.activity_main);
        Log.d("junior", " MainActivity On Create ... ");

        mDrawer = findViewById(R.id.main_drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, null, R.string.nav_drawer_open, R.string.nav_drawer_close);
        mDrawer.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        nDrawer = findViewById(R.id.main_nav_view);
        setNavDrawer();


        // The preferences are read before getDataUser because the request needs environmentName
        // and the drawer header needs userName.
        AppHelper.setCurrentUserName(retrieveUserNamePref());
        AppHelper.setCurrentEnvironment(retrieveLocalPref());
        environmentName = retrieveLocalPref();
        userName = retrieveUserNamePref();
        // Fills itemsObject, scenes and schedules synchronously. It must run before the lists are
        // handed to AppHelper and the fragments, so that those start out with the loaded data.
        getDataUser();

        AppHelper.setItemObjects(itemsObject);
        AppHelper.setScenes(scenes);

        // nome do usuário na nav drawer;
        View headerView = nDrawer.getHeaderView(0);
        TextView userNameNavDrawer = headerView.findViewById(R.id.textViewNavUser);
        TextView envNameNavDrawer = headerView.findViewById(R.id.textViewNavUserSub);
        // Shows the first and last words only. For example, "Ana Maria Silva" gives "Ana Silva"
        // and a single name "Ana" gives "Ana Ana". An empty name splits to one empty string, so
        // the header shows a single space.
        String[] nameList =userName.split(" ");
        userNameNavDrawer.setText(nameList[0]+" "+nameList[nameList.length-1]);
        envNameNavDrawer.setText(environmentName);


        // Each screen receives the activity's own list objects. The in-place edits in
        // onActivityResult then appear after a notifyDataSetChanged call.
        controlPanel = new ControlPanel(itemsObject, mDrawer);
        scenesScreen = new ScenesScreen(scenes, mDrawer);
        schedulesScreen = new SchedulesScreen(schedules, mDrawer);

        viewPager = findViewById(R.id.pageViewId);
        // The pager needs its adapter before setupWithViewPager creates the tabs, and
        // setupTablayout expects tabs 0 to 2 to exist.
        setUpViewPager(controlPanel, scenesScreen, schedulesScreen, 0);
        tabLayout = findViewById(R.id.tabLayout_id);
        tabLayout.setupWithViewPager(viewPager);
        setupTablayout(tabLayout);

        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        // Runs after getDataUser, which queued each device's topic through
        // AppHelper.addTopicSubscribe while it parsed the objects.
        AppHelper.mqttSubscribes(this);
        AppHelper.mqttGetStates();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        Log.d("junior", "on Post Create ... ");
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode){

            case ADD_ACTION_SCENE: {
                String actions = SceneActions.getActions(data);
                String scenarioName = SceneActions.getScenarioName(data);
                int index = SceneActions.getIndex(data);
                JSONArray actionsRetrived = null;
                try {
                    // If the JSON fails to parse, actionsRetrived stays null and that null is
                    // still set on the scene below.
                    actionsRetrived = new JSONObject(actions).getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                scenes.get(index).setActions(actionsRetrived);
                scenes.get(index).setName(scenarioName);

                Log.d("junior", actions);
                scenesScreen.scenesListViewAdapter.notifyDataSetChanged();
            }
            break;

            case ADD_ACTION_SCHEDULE:
                // Schedule edits are applied only on RESULT_OK. Scene edits in the case above are
                // applied without checking the result code.
                if (resultCode == RESULT_OK) {

                String schedule = ScheduleActions.getEditedSchedule(data);
                ScheduleActions.getScenarioName(data);
                int index = ScheduleActions.getIndex(data);
                try {
                    JSONObject jsonSchedule = new JSONObject(schedule);
                    String scheduleType = jsonSchedule.getString("schedule_type");
                    // A type other than SCHEDULED or RECURRENT leaves the entry unchanged, but the
                    // adapter is still notified.
                    if(scheduleType.equals("SCHEDULED")){
                        // The time and date are stored here as the editor returned them.
                        // fillListSchedule, by contrast, converts them through AppHelper's UTC
                        // helpers.
                        ScheduleDate scheduleDate = new ScheduleDate(
                                jsonSchedule.getJSONArray("schedule_action"),
                                jsonSchedule.getString("schedule_id"),
                                jsonSchedule.getString("schedule_name"),
                                jsonSchedule.getString("schedule_state"),
                                jsonSchedule.getString("schedule_time"),
                                scheduleType,
                                jsonSchedule.getString("schedule_date"));
                        schedules.set(index, scheduleDate);
                    } else if(scheduleType.equals("RECURRENT")){
                        ScheduleRecurrent scheduleRecurrent = new ScheduleRecurrent(
                                jsonSchedule.getJSONArray("schedule_action"),
                                jsonSchedule.getString("schedule_id"),
                                jsonSchedule.getString("schedule_name"),
                                jsonSchedule.getString("schedule_state"),
                                jsonSchedule.getString("schedule_time"),
                                scheduleType,
                                jsonSchedule.getJSONArray("schedule_week"));
                        schedules.set(index, scheduleRecurrent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                schedulesScreen.schedulesListViewAdapter.notifyDataSetChanged();
            }
            break;
        }

    }

    /**
     * Reads environment_name from the private "user" preferences file and returns "" when the key
     * is absent. When it is present, the second read returns the stored value, so the "casa"
     * default is never used.
     */
    public String retrieveLocalPref() {
        Log.d("junior", "retrieving data ...");
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        String result = settings.getString("environment_name", null);
        if (result != null) {
            return settings.getString("environment_name", "casa");
        }
        return "";
    }

    /**
     * Same lookup for user_name: returns the stored value, or "" when the key is absent.
     */
    public String retrieveUserNamePref() {
        Log.d("junior", "retrieving data ...");
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        String result = settings.getString("user_name", null);
        if (result != null) {
            return settings.getString("user_name", "casa");
        }
        return "";
    }

    private void getDataUser(){

        // AQUI DENTRO VAI TER UMA CHAMADA HTTP REQUEST

        String baseURL = "https://api.example/dev/user";

        // The access token comes from AppHelper and the identity from the Cognito identity
        // manager's cached user ID.
        String token = AppHelper.getAccesToken();
        String identity = IdentityManager.getDefaultIdentityManager().getCachedUserID();

        // The environment is URL-encoded and the identity is appended as it is. For example,
        // environment "Casa de Campo" gives "...?identity=<id>&environment=Casa%20de%20Campo".
        String urlReq = baseURL+"?identity="+identity+"&environment="+Uri.encode(environmentName);
        Log.d("junior", urlReq);
        Log.d("junior", "token: "+(token != null ? "present" : "null"));

        // Without a token it opens StartActivity and does not finish this activity. The lists then
        // stay empty, and the tabs are still built from them.
        if(token ==null) {
            startActivity(new Intent(this,StartActivity.class));
        } else {
            String result = requestHttp("GET", urlReq, identity, token, "");
            Log.d("junior: ", "response http: " + result);
            fillData(result);
        }

    }

    /**
     * Runs AppHelper.HttpGetRequest with the given method, token and body, then blocks on get()
     * until it finishes. An interrupt or execution error gives "". The cogId argument is not
     * passed to the task.
     */
    private String requestHttp(String method, String url, String cogId, String token, String body){
        AsyncTask<String,Void,String> task = new AppHelper.HttpGetRequest( method, token, body).execute(url);

        try {
            return task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void fillData(String httpResponse){
        try {
            // A null response only logs. An empty string reaches new JSONObject, throws, and is
            // caught below.
            if(httpResponse==null){
                Log.d("junior", "string nula");
            } else {
                JSONObject jsonData = new JSONObject(httpResponse);
                // All three arrays are read before any list is filled, so a missing "objects",
                // "scenarios" or "schedules" key leaves all three lists empty.
                JSONArray jUserObjects = jsonData.getJSONArray("objects");
                JSONArray jUserScenes = jsonData.getJSONArray("scenarios");
                JSONArray jUserSchedules = jsonData.getJSONArray("schedules");

                fillListObjects(jUserObjects);
                fillListScenes(jUserScenes);
                fillListSchedule(jUserSchedules);


            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("junior", "can't get list");
        }

    }

    /**
     * Turns each server object into a list item and records the MQTT topic for its device. Objects
     * whose type is not LIGHT or CONTROL, and controls whose device is not AR, TV or SOM, add
     * nothing.
     */
    private void fillListObjects(JSONArray jUserObjects){

        for (int i = 0; i < jUserObjects.length(); i++) {
            // A JSONException on an item skips that item alone; the items around it are kept.
            try {
                JSONObject c = jUserObjects.getJSONObject(i);
                String label       = c.getString("label");

                String obj         = c.getString("object_id");
                String devID       = c.getString("device_id");
                String type        = c.getString("type");

                if(type.equals("LIGHT")){
                    int section         = c.getInt("section");
                    // A light starts with the off icon and the placeholder status text
                    // "esperando...". The state changes later, when shadow messages reach
                    // updateViewsLights.
                    itemsObject.add(new Light(R.drawable.lamp_off,label,obj,devID,type,"esperando...", section));

                    // For example, device_id "dev1" gives
                    // "$aws/things/dev1/shadow/update/accepted", so topic part 2 in
                    // onMessageArrived is "dev1".
                    AppHelper.addTopicSubscribe("$aws/things/"+devID+"/shadow/update/accepted");

                } else if(type.equals("CONTROL")){

                    // adicionar tópico de subscrição
                    AppHelper.addTopicSubscribe("tock/"+devID+"/ret");

                    if(c.getString("device").equals("AR")){
                        // When power_type or swing_type is missing, the catch reads the three
                        // required fields again and uses "ONOFF" and "TOGGLE". If brand, device or
                        // subdevice is also missing, the catch throws to the outer handler and the
                        // item is skipped.
                        try{
                            String brand        = c.getString("brand");
                            String device       = c.getString("device");
                            String subdevice    = c.getString("subdevice");
                            String power_type   = c.getString("power_type");
                            String swing_type   = c.getString("swing_type");
                            itemsObject.add(new ControlAr(R.drawable.ar,label,obj,devID,type,brand,device,subdevice,power_type,swing_type ));

                        } catch (JSONException e){
                            String brand        = c.getString("brand");
                            String device       = c.getString("device");
                            String subdevice    = c.getString("subdevice");
                            itemsObject.add(new ControlAr(R.drawable.ar,label,obj,devID,type,brand,device,subdevice,"ONOFF","TOGGLE" ));
                        }
                    } else if(c.getString("device").equals("TV")){
                        try{
                            String brand        = c.getString("brand");
                            String device       = c.getString("device");
                            String subdevice    = c.getString("subdevice");
                            String power_type   = c.getString("power_type");

                            itemsObject.add(new ControlTV(R.drawable.tv,label,obj,devID,type,brand,device,subdevice, power_type));
                        } catch (JSONException e){
                            String brand        = c.getString("brand");
                            String device       = c.getString("device");
                            String subdevice    = c.getString("subdevice");

                            controls.add(new ControlTV(R.drawable.tv,label,obj,devID,type,brand,device,subdevice, "TOGGLE"));

                            itemsObject.add(new ControlTV(R.drawable.tv,label,obj,devID,type,brand,device,subdevice, "TOGGLE"));

                        }

                    } else if (c.getString("device").equals("SOM")){
                        String brand        = c.getString("brand");
                        String device       = c.getString("device");
                        String subdevice    = c.getString("subdevice");

                        // A sound device has no power or swing options, so it uses the plain
                        // Control type.
                        itemsObject.add(new Control(R.drawable.som,label,obj,devID,type,brand,device,subdevice));

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The try wraps the whole loop, so one bad scene stops parsing. Scenes added before it stay,
     * and those after it are dropped.
     */
    private void fillListScenes(JSONArray jUserScenes){

        try {
            for (int i = 0; i < jUserScenes.length(); i++) {
                JSONObject c = jUserScenes.getJSONObject(i);
                scenes.add(new Scene(c.getString("scenario_name"),c.getJSONArray("actions")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    } // fim fill list scenes

    /**
     * As with scenes, the first malformed schedule ends the loop. A schedule whose type is neither
     * SCHEDULED nor RECURRENT is skipped without stopping it.
     */
    private void fillListSchedule(JSONArray jUserSchedules){
        // montar lista Schedule
        try {
            for (int i = 0; i < jUserSchedules.length(); i++) {
                JSONObject c = jUserSchedules.getJSONObject(i);

                Log.d("junior", "time: " + c.getString("schedule_time"));
                String scheduleType = c.getString("schedule_type");
                String scheduleTime = c.getString("schedule_time");
                // The displayed time is converted from UTC. The raw scheduleTime is kept to pass
                // to the date and week converters below.
                String scheduleTimeConvert = AppHelper.convertUTC2Time(c.getString("schedule_time"));

                if(scheduleType.equals("SCHEDULED")){
                    String scheduleDateConvert = AppHelper.convertUTC2Date(c.getString("schedule_date"),scheduleTime);
                    schedules.add(new ScheduleDate(
                            c.getJSONArray("schedule_action"),
                            c.getString("schedule_id"),
                            c.getString("schedule_name"),
                            c.getString("schedule_state"),
                            scheduleTimeConvert,
                            scheduleType,
                            scheduleDateConvert));
                } else if(scheduleType.equals("RECURRENT")){
                    JSONArray scheduleWeekConvert = AppHelper.convertUTC2Week(c.getJSONArray("schedule_week"),scheduleTime);
                    schedules.add(new ScheduleRecurrent(
                            c.getJSONArray("schedule_action"),
                            c.getString("schedule_id"),
                            c.getString("schedule_name"),
                            c.getString("schedule_state"),
                            scheduleTimeConvert,
                            scheduleType,
                            scheduleWeekConvert));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    } // fim fill list Schedule

    private void setNavDrawer(){
        // Returning true marks the tapped item as selected and handled.
        nDrawer.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        performAction(menuItem);
                        return true;
                    }
                });
    }

    private void performAction(MenuItem menuItem) {
        // The drawer closes for every item, including ids that match no case.
        mDrawer.closeDrawers();

        switch (menuItem.getItemId()) {
            case R.id.nav_user_my_places:
                myPlaces();
                break;
            case R.id.nav_user_sign_out:
                signOut();
                break;
        }
    }

    private void myPlaces(){
        startActivity(new Intent(this.getApplicationContext(), MyPlaces.class));
    }
    private void signOut(){
        // Signs out through the identity manager, then opens StartActivity without finishing this
        // activity.
        IdentityManager.getDefaultIdentityManager().signOut();
        startActivity(new Intent(this.getApplicationContext(), StartActivity.class));

    }


    @Override
    public void onPageSelected(int i) {
        Log.d("junior", "page "+i);
        this.setCurrentPage(i);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Adapter order sets the tab order: control panel at 0, scenes at 1, schedules at 2.
     * setupTablayout labels the tabs in that order.
     */
    public void setUpViewPager(ControlPanel controlPanel, ScenesScreen scenesScreen, SchedulesScreen schedulesScreen, int page){
        viewPageAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPageAdapter.addFragment(controlPanel);
        viewPageAdapter.addFragment(scenesScreen);
        viewPageAdapter.addFragment(schedulesScreen);

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(viewPageAdapter);
        // With three pages, a limit of 3 keeps all pages alive, so the fragments holding the
        // shared lists are not torn down when the user swipes.
        viewPager.setOffscreenPageLimit(3);

        getIntent();

        viewPager.setCurrentItem(page);
    }

    /**
     * Gives each of the three tabs a grey icon and a label. It then colours the current tab's icon
     * blue and keeps that colour in step on later selection changes.
     */
    public void setupTablayout(TabLayout tabLayou){
        tabLayou.getTabAt(0).setIcon(R.drawable.home);
        tabLayou.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.SRC_IN);
        tabLayou.getTabAt(0).setText("Casa");

        tabLayou.getTabAt(1).setIcon(R.drawable.cenas);
        tabLayou.getTabAt(1).getIcon().setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.SRC_IN);
        tabLayou.getTabAt(1).setText("Cenas");

        tabLayou.getTabAt(2).setIcon(R.drawable.agenda);
        tabLayou.getTabAt(2).getIcon().setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.SRC_IN);
        tabLayou.getTabAt(2).setText("Agenda");

        // When the activity is created currentPage is 0, so the first tab starts highlighted,
        // matching setCurrentItem(0).
        tabLayou.getTabAt(getCurrentPage()).getIcon().setColorFilter(Color.parseColor("#5E74F0"), PorterDuff.Mode.SRC_IN);

        tabLayou.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.parseColor("#5E74F0"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Serves fragments that were built beforehand instead of creating them in getItem, so position
     * n returns the nth fragment passed to addFragment.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    @Override
    public void onRefresh() {
        AppHelper.createMqttManager();
        AppHelper.createMqttConnectionHelperSelf();

        finish();
        startActivity(new Intent(this,StartActivity.class));

        // Turns off the swipe spinner after the restart has been started.
        swipeLayout.setRefreshing(false);

    }

    @Override
    public void onMessageArrived(String topic, byte[] data) {
        JSONObject obj = null;
        try {
            String strData = new String(data, "UTF-8");
            Log.d("junior","message: "+strData);
            obj = new JSONObject(strData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (obj == null) {
            return;
        }

        try {
            // Only messages carrying state.reported are handled; anything else throws and is
            // logged. Each reported key is treated as a pin number.
            JSONObject reported = obj.getJSONObject("state").getJSONObject("reported");
            // The device id is taken from part 2 of the topic. For example,
            // "$aws/things/dev1/shadow/update/accepted" gives "dev1".
            String topics[] = topic.split("/");

            Iterator<String> keys = reported.keys();
            while(keys.hasNext()){
                String key = keys.next();
                String value;
                // The value is compared as text. 1 or "1" becomes "ligado", and any other value,
                // including 0 or true, becomes "desligado".
                if(reported.get(key).toString().equals("1")){
                    value = "ligado";
                } else {
                    value = "desligado";
                }
                updateViewsLights(topics[2],key, value );
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Called from the MQTT callback. The view update is posted to the main thread because Android
     * views may be changed only there.
     */
    public void updateViewsLights(final String deviceId,final String pinNumber,final String button){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                 Log.d("junior","deviceId: "+deviceId);

                 Log.d("junior","deviceId: "+pinNumber);
                 Log.d("junior","deviceId: "+button);

                 controlPanel.updateViewLights(deviceId,pinNumber,button);
            }
        });
    }
}
