/*
 * Edits one schedule: its name, its time, either a one-off date or a set of weekdays, and an
 * ordered list of device actions. onCreate reads the caller's intent extras, and updateView fills
 * the form from them. Picker dialogs and seven week buttons change the date, time and weekdays,
 * while results from the action-choice screens add or rewrite entries in currentScheduleActions.
 * Confirming posts the schedule to a web API through Volley, with time, date and week converted to
 * UTC by AppHelper and wrapped with the identity id and environment name. On success the activity
 * returns the local-form schedule and its index as RESULT_OK; the back key and the return arrow
 * cancel instead.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.schedules;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.commonViews.ViewChoicesObjectsAdapter;
import com.brasabex.aws.cognito.cognitousersample.Tock.commonViews.ViewChoicesScenesAdapter;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsAR;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsTV;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Control;
import com.brasabex.aws.cognito.cognitousersample.activity.StartActivity;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The edit state lives in fields: week_update holds the weekdays, scheduleType the mode, and
 * currentScheduleActions the ordered actions. When saving, the form views supply the name, time
 * and date.
 */
public class ScheduleActions extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult. ACTIONAR has the same value 2 as
     * ADD_ACTION_SCHEDULE, so a result under either code runs the ADD_ACTION_SCHEDULE branch.
     */
    public static final int ACTIONTV = 1;
    public static final int ACTIONAR = 2;
    public static final int ADD_ACTION_SCHEDULE = 2;
    public static final int EDIT_ACTION_TV = 3;
    public static final int EDIT_ACTION_AR = 4;

    RelativeLayout content;
    LinearLayout schedule_content;


    Button  buttonDate;
    Button  buttonRecurrent;
    RelativeLayout  layout_date;
    RelativeLayout  layout_week;
    EditText textDate;

    EditText textTime;
    EditText textName;
    /**
     * The result handlers expect each element to hold an "action" object with an "event" string;
     * addNewControlAction also adds "type":"ACTION". Saving serializes this list in its own order.
     */
    ArrayList<JSONObject> currentScheduleActions;

    public static final String ACTIONS_KEY = "actions";
    /**
     * onCreate replaces these starting values with intent extras. Only "SCHEDULED" and "RECURRENT"
     * change which panel shows and which field gets saved.
     */
    String scheduleType = "SCHEDULE";
    String scheduleState = "ENABLE";
    String scheduleDate = "2019-04-13";
    String scheduleTime = "00:00";
    String scheduleName = "";
    /**
     * Weekday indices read from the "schedule_week" extra. It stays null when that extra is
     * absent, and only the RECURRENT branch of updateView reads it.
     */
    JSONArray scheduleWeek = null;
    /**
     * Returned unchanged to the caller under "index"; it defaults to 0 when the extra is missing.
     */
    int idxSchedule;

    JSONArray actionsJsonArray;

    ImageView imgConfirmation;


    public ViewScheduleActionsAdapter actionsListViewAdapter;
    public ViewChoicesObjectsAdapter objectsGidViewAdapter;
    public ViewChoicesScenesAdapter scenesListViewAdapter;

    private RecyclerView actionsRecyclerView;
    private RecyclerView objectsRecyclerView;
    private RecyclerView scenesRecyclerView;

    private ImageView dragEnableImage;

    /**
     * Starts true. onCreate copies it into the touch-helper callback, and updateDragable copies it
     * again after each change.
     */
    private boolean dragEnableValue = true;

    public AppHelper.SimpleItemTouchHelperCallback actionsItemTouchHelperCallback;

    private ImageView  m_return;
    private ImageView plus;

    int  timeZone = 3;

    LinearLayout layout_week_buttons;
    ArrayList<Button> buttons;
    /**
     * One flag per weekday button: index i matches the button with id i and the label
     * daysOfWeek[i]. A 1 means selected and a 0 means not; getCurrentScheduleWeek turns these
     * flags into the saved list.
     */
    int[] week_update = {0,0,0,0,0,0,0};


    /**
     * Order matters here. Views are looked up before the extras are parsed because updateView
     * writes into textDate, textTime and textName and adds buttons to layout_week_buttons. The
     * actions list must also exist before its adapter and touch helper are built.
     */
    @SuppressLint("WrongViewCast")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_actions);

        m_return = findViewById(R.id.schedules_actions_return);
        m_return.setImageResource(R.drawable.left);
        m_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                noSaveActions();
            }
        });

        plus = findViewById(R.id.schedule_plus);
        plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        plus.setImageResource(R.drawable.plus);

        imgConfirmation = findViewById(R.id.schedule_confirmation);
        imgConfirmation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveActions();
            }
        });
        imgConfirmation.setImageResource(R.drawable.confirmation);

        // Keeps the soft keyboard hidden when the screen opens; closeKeyboard hides it later on
        // demand.
        this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

        buttonRecurrent		  = findViewById(R.id.button_recurrent);
        buttonDate      = findViewById(R.id.button_date);
        textDate        = findViewById(R.id.text_date);
        textTime        = findViewById(R.id.text_time);
        textName        = findViewById(R.id.schedule_name);
        layout_date     = findViewById(R.id.layout_date);
        layout_week     = findViewById(R.id.layout_week);
        layout_week_buttons  	  = findViewById(R.id.layout_week_buttons);

        layout_objects  = findViewById(R.id.layout_objects);
        layout_actions  = findViewById(R.id.layout_actions);
        layout_scenes   = findViewById(R.id.layout_scenes);

        content = findViewById(R.id.content_scene_actions);
        schedule_content = findViewById(R.id.schedule_content);

        // The "actions" and "schedule_week" extras are JSON object strings that wrap the arrays
        // "schedule_action" and "schedule_week". "schedule_state" and "schedule_id" are not read
        // here; they are read from the intent again at save time.
        scheduleTime = getIntent().getStringExtra("schedule_time");
        scheduleName = getIntent().getStringExtra("schedule_name");
        idxSchedule  = getIntent().getIntExtra("index",0);
        String scheduleActions  = getIntent().getStringExtra("actions");
        scheduleType = getIntent().getStringExtra("type");
        scheduleDate = getIntent().getStringExtra("schedule_date");
        String week  = getIntent().getStringExtra("schedule_week");




        // If either string fails to parse, updateView is skipped, so the form keeps its layout
        // defaults and no week buttons are created.
        try {
            JSONObject actions = new JSONObject(scheduleActions);
            actionsJsonArray = actions.getJSONArray("schedule_action");

            // A missing week extra leaves scheduleWeek null. That is harmless for SCHEDULED
            // schedules, because only the RECURRENT branch reads it.
            if(week!=null){
                JSONObject dates = new JSONObject(week);
                scheduleWeek = dates.getJSONArray("schedule_week");
            }

            updateView();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        objectsRecyclerView = findViewById(R.id.choice_objects_grid);
        // Three-column grid of AppHelper's item objects. The ADD_ACTION_SCHEDULE and ACTIONTV
        // results index into AppHelper.getItemObjects() as well, so both sides depend on the same
        // list order.
        objectsGidViewAdapter = setupViewAdapterChoicesObjects(objectsRecyclerView, AppHelper.getItemObjects(),3);

        scenesRecyclerView = findViewById(R.id.choice_scenes);
        scenesListViewAdapter = setupViewChoicesScenesAdapter(scenesRecyclerView, AppHelper.getScenes(),2);

        // Copies the parsed array's objects into a mutable list. The adapter, the result handlers
        // and the save path all use this one list.
        currentScheduleActions = JsonArray2Array(actionsJsonArray);




        // Find Views
        actionsRecyclerView = findViewById(R.id.schedule_actions_list);

        // One span gives a single-column list.
        actionsListViewAdapter = setupViewAdapter(actionsRecyclerView, currentScheduleActions,1);

        actionsItemTouchHelperCallback = setupTouchHelper(actionsRecyclerView, actionsListViewAdapter);
        // Gives the callback the starting flag, which is true.
        actionsItemTouchHelperCallback.setDragEnableValue(getDragEnableValue());


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch edits currentScheduleActions in place and then reaches the single
        // notifyDataSetChanged below. That call runs for every request and result code, cancelled
        // results included.
        switch (requestCode) {
            case EDIT_ACTION_AR:
                if (resultCode == Activity.RESULT_OK) {

                    // Extracting function from intent
                    String scenario = ActionsAR.getFunction(data);
                    Log.d("junior","function: "+scenario);

                    // Extracting index from intent
                    int actionIndex = ActionsAR.getIndex(data);
                    Log.d("junior","index: "+actionIndex);

                    // Checking data correctness
                    if (scenario != null) {
                        try {
                            // Getting current action at the specified index
                            JSONObject cAction = currentScheduleActions.get(actionIndex);

                           // The event must split into at least three dash-separated parts. The
                           // fourth part is replaced and any later parts are dropped: "a-b-c-old"
                           // with function "x" becomes "a-b-c-x".
                           String eventString = cAction.getJSONObject("action").getString("event");

                            // brand-device-subdevice-etc
                            String[] separated = eventString.split(("-"));

                            String newEventString = separated[0]+"-"+separated[1]+"-"+separated[2]+"-"+scenario;

                            // Writes into the same JSONObject the list holds, so nothing has to be
                            // re-inserted.
                            currentScheduleActions.get(actionIndex).getJSONObject("action").put("event",newEventString);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;

            case EDIT_ACTION_TV:
                if (resultCode == Activity.RESULT_OK) {

                    // Extracting function from intent
                    String scenario = ActionsTV.getFunction(data);
                    Log.d("junior","function: "+scenario);

                    // Extracting index from intent
                    int actionIndex = ActionsTV.getIndex(data);
                    Log.d("junior","index: "+actionIndex);

                    // As in ACTIONTV, an empty result adds nothing: the action stays as it was.
                    if(scenario.equals("")) break;

                    try {
                        // Getting current action at the specified index
                        JSONObject cAction = currentScheduleActions.get(actionIndex);

                        String eventString = cAction.getJSONObject("action").getString("event");

                        // brand-device-subdevice-etc
                        String[] separated = eventString.split(("-"));

                        // Only the first dash-separated piece of the returned function is kept:
                        // event "a-b-c-old" with function "x-y" becomes "a-b-c-x".
                        String newEventString = separated[0]+"-"+separated[1]+"-"+separated[2]+"-"+scenario.split(("-"))[0];

                        currentScheduleActions.get(actionIndex).getJSONObject("action").put("event",newEventString);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;

            case ADD_ACTION_SCHEDULE:
                if (resultCode == Activity.RESULT_OK) {

                    // Extracting function from intent
                    String scenario = ActionsAR.getFunction(data);

                    // Extracting index from intent
                    int actionIndex = ActionsAR.getIndex(data);


                    // Checking data correctness
                    if (scenario != null) {

                        // Here the returned index points into AppHelper.getItemObjects(), not into
                        // currentScheduleActions. The element there must be a Control or the cast
                        // throws.
                        Control c = (Control) AppHelper.getItemObjects().get(actionIndex);

                        // Builds the four-part brand-device-subdevice-function layout that the
                        // edit branches later rewrite.
                        String eventString = c.getBrand()+"-"+c.getDevice()+"-"+c.getSubdevice()+"-"+scenario;

                        addNewControlAction(c,eventString);

                    }
                }
                break;

            case ACTIONTV:
                if (resultCode == Activity.RESULT_OK) {

                    // Extracting functions from intent
                    String scenario = ActionsTV.getFunction(data);
                    Log.d("junior","function: "+scenario);

                    // Extracting index from intent
                    int actionIndex = ActionsTV.getIndex(data);
                    Log.d("junior","index: "+actionIndex);

                    Control c = (Control) AppHelper.getItemObjects().get(actionIndex);


                    // One new action per function
                    String[] actions =  scenario.split("-");

                    if(!scenario.equals("")){
                        Log.d("junior","is null");
                        for (int i=0; i<actions.length; i++){
                            String eventString = c.getBrand()+"-"+c.getDevice()+"-"+c.getSubdevice()+"-"+actions[i];

                            addNewControlAction(c,eventString);
                        }
                    }

                }
                break;
        }

        // Refresh ListView
        actionsListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
       // Back behaves like the return arrow: it returns RESULT_CANCELED, posts nothing and
       // discards the edits.
       noSaveActions();
    }


    /**
     * Only the week buttons register this activity as their click listener, and createButtonsWeek
     * gives them ids 0..6. The view id therefore doubles as the index into week_update and
     * buttons. Each click flips the flag and sets the tint to white or bright blue to match.
     */
    @SuppressLint("NewApi")
    public void onClick(View v) {

        final Button b = (Button) v;

        Log.d("junior","View idx "+b.getId()+ " clicked!");

        if (week_update[b.getId()]==1){
            week_update[b.getId()]=0;
            buttons.get(b.getId()).setBackgroundTintList(ContextCompat.getColorStateList(this,R.color.white));
        } else {
            week_update[b.getId()]=1;
            buttons.get(b.getId()).setBackgroundTintList(ContextCompat.getColorStateList(this,R.color.tock_bright_blue));
        }


    }

    /**
     * Handles the two mode buttons. It switches the visible panel and sets scheduleType, which
     * decides at save time whether schedule_date or schedule_week is sent. Week flags and the date
     * text are left as they are when switching modes.
     */
    public void dateRecurrent(View v){


        Animation buttonClick = AnimationUtils.loadAnimation(this, R.anim.alpha);
        v.startAnimation(buttonClick);

        switch(v.getId()) {

            case R.id.button_date:
                updateViewDate();
                scheduleType = "SCHEDULED";
                break;
            case R.id.button_recurrent:
                updateViewRecurrent();
                scheduleType = "RECURRENT";
                break;
            default:
                break;
        }
        Log.d("junior","recurrent date");
    }

    /**
     * Opens on today's date and writes the chosen date as DD/MM/YYYY, the form that
     * getEditedSchdeule and postScheduleUpdate split apart again. DatePicker months are
     * zero-based, which is why the code adds 1 to the month.
     */
    public void onClickPickDate(View view){

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                textDate.setText(handleZeroLeft(dayOfMonth) + "/" + handleZeroLeft(month + 1) + "/" + handleZeroLeft(year));
            }
        }, year, month, dayOfMonth);
        datePickerDialog.show();
    }

    /**
     * A 24-hour picker that opens at the current time; hour 9 and minute 5 are written as "09:05".
     */
    public void onClickPickTime(View view){

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                textTime.setText(handleZeroLeft(hourOfDay) + ":" + handleZeroLeft(minute));
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }


    /**
     * Fills the form from the fields loaded in onCreate. For SCHEDULED, a date with parts
     * [0]-[1]-[2] is shown as [2]/[1]/[0], the order onClickPickDate writes. For RECURRENT, each
     * stored day sets its week_update flag before createButtonsWeek runs, so those buttons start
     * highlighted. Any other type leaves both panels as the layout sets them.
     */
    public void updateView() throws JSONException {
        if(scheduleType.equals("SCHEDULED")){

            String[] separated = scheduleDate.split("-");

            textDate.setText( separated[2] + "/" + separated[1] + "/" + separated[0]);
            updateViewDate();
        } else if (scheduleType.equals("RECURRENT")){
            for (int day = 0; day < scheduleWeek.length(); day++){
                // Entries must be Integers within 0..6, because each one indexes week_update
                // directly.
                int day_idx = (int) scheduleWeek.get(day);
                week_update[day_idx] = 1;
            }

            updateViewRecurrent();
        }

        createButtonsWeek();
        // "?" stands for an unnamed schedule. The success handler sends "?" back when the name
        // field is empty, so an empty name round-trips.
        if(scheduleName.equals("?")){
            textName.setText("");
        } else {
            textName.setText(scheduleName);
        }
        textTime.setText(scheduleTime);

    }

    /**
     * Marks the recurrent button active and shows the week panel; updateViewDate does the reverse.
     * Both methods only change the views, and dateRecurrent is what sets scheduleType.
     */
    @SuppressLint("NewApi")
    public void updateViewRecurrent(){
        buttonDate.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        buttonRecurrent.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tock_bright_blue)));
        layout_date.setVisibility(View.GONE);
        layout_week.setVisibility(View.VISIBLE);
    }


    @SuppressLint("NewApi")
    public void updateViewDate(){
        buttonDate.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tock_bright_blue)));
        buttonRecurrent.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        layout_date.setVisibility(View.VISIBLE);
        layout_week.setVisibility(View.GONE);
    }


    /**
     * Builds seven buttons that copy the layout params of the R.id.button_week template. It
     * appends to layout_week_buttons without clearing it and replaces the buttons list; in this
     * code it runs once, from updateView.
     */
    @SuppressLint("NewApi")
    private void createButtonsWeek(){

        Button modelButton = findViewById(R.id.button_week);
        ViewGroup.LayoutParams layoutParams = modelButton.getLayoutParams();


        buttons = new ArrayList<Button>();
        String[] daysOfWeek = {"S","T","Q","Q","S","S","D"};

        for (int i=0; i<7;i++){
            Button newButton = new Button(this);
            newButton.setLayoutParams(layoutParams);

            newButton.setBackground(getDrawable(R.drawable.button_functions_tv));
            newButton.setText(daysOfWeek[i]);
            // These small ids are not resource ids; they tie each button to week_update[i] and
            // buttons.get(i) in onClick.
            newButton.setId(i);

            // Unselected buttons keep the drawable's own look; only selected ones get the bright
            // blue tint here.
            if(week_update[i]==1){
                newButton.setBackgroundTintList(ContextCompat.getColorStateList(this,R.color.tock_bright_blue));
            }

            newButton.setOnClickListener(this);

            // Adding created buttons to ArrayList
            buttons.add(newButton);

                                           // Adding buttons to Layout
            layout_week_buttons.addView(newButton);
        }
    }


    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12".
     */
    public String handleZeroLeft(int n) {
        return (n < 10 ? "0" + n : "" + n );
    }



    LinearLayout    layout_objects;
    LinearLayout    layout_actions;
    LinearLayout    layout_scenes;

/**
 * Runs when the confirmation image is tapped. If AppHelper has no access token, StartActivity is
 * also started; the wait dialog and the post follow in both cases. The dialog closes in either
 * Volley callback.
 */
public void saveActions(){

    Animation buttonClick = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
    imgConfirmation.startAnimation(buttonClick);

    if(AppHelper.getAccesToken()==null){
        startActivity(new Intent(this, StartActivity.class));
    }
    AppHelper.showWaitDialog("Salvando Agendamento ...", this, Gravity.CENTER);
    postScheduleUpdate();
}

/**
 * Cancels with an empty intent, so the caller receives no extras: the static getters would return
 * null, or 0 for the index.
 */
public void noSaveActions(){
    Intent i = new Intent();
    setResult(RESULT_CANCELED, i);
    finish();

}
    public ArrayList<JSONObject> getCurrentScheduleActions (){
        return currentScheduleActions;
    }


    public ViewScheduleActionsAdapter   getActionsListViewAdapter (){
        return actionsListViewAdapter;
    }

    /**
     * Builds the schedule in local form, with time and date as entered and state and id copied
     * from the starting intent. The caller receives this form on success, while postScheduleUpdate
     * sends the same fields converted by AppHelper to UTC.
     */
    public JSONObject getEditedSchdeule() {

        JSONObject newSchedule = new JSONObject();

        String time = textTime.getText().toString();
        String fullDate = textDate.getText().toString();
        // Needs textDate in D/M/Y form with three parts, and reorders them to Y-M-D, the reverse
        // of updateView.
        String[] separated = fullDate.split("/");
        String date = separated[2] + "-" + separated[1] + "-" + separated[0];

        String type = scheduleType;

        try {
            newSchedule.put("schedule_type", type);
            newSchedule.put("schedule_time", time);
            newSchedule.put("schedule_state", getIntent().getStringExtra("schedule_state"));
            newSchedule.put("schedule_name",  textName.getText().toString());
            newSchedule.put("schedule_id",    getIntent().getStringExtra("schedule_id"));

            newSchedule.put("schedule_action", getCurrentActionsJSON(currentScheduleActions));


            // At most one of schedule_date and schedule_week is written, chosen by type; other
            // types get neither.
            if (type.equals("SCHEDULED")){
                newSchedule.put("schedule_date", date);
            } else if (type.equals("RECURRENT")){
                newSchedule.put("schedule_week", getCurrentScheduleWeek() );
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newSchedule;
    }

    /**
     * Sets the same fields as getEditedSchdeule, but time, date and week go through AppHelper's
     * UTC conversions. The date and week conversions also receive the local time string.
     */
    public void postScheduleUpdate() {

        JSONObject newSchedule = new JSONObject();

        String time = textTime.getText().toString();
        String fullDate = textDate.getText().toString();
        String[] separated = fullDate.split("/");
        String date = separated[2] + "-" + separated[1] + "-" + separated[0];

        String type = scheduleType;

        try {
            newSchedule.put("schedule_type", type);
            newSchedule.put("schedule_time", AppHelper.convertTime2UTC(time));
            newSchedule.put("schedule_state", getIntent().getStringExtra("schedule_state"));
            newSchedule.put("schedule_name",  textName.getText().toString());
            newSchedule.put("schedule_id",    getIntent().getStringExtra("schedule_id"));

            newSchedule.put("schedule_action", getCurrentActionsJSON(currentScheduleActions));


            if (type.equals("SCHEDULED")){
                newSchedule.put("schedule_date", AppHelper.convertDate2UTC(date,time));
            } else if (type.equals("RECURRENT")){
                newSchedule.put("schedule_week", AppHelper.convertWeek2UTC(getCurrentScheduleWeek(),time));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Wraps the schedule in the request body together with the identity manager's cached user
        // id and AppHelper's current environment name.
        JSONObject newScheduleJson = new JSONObject();
        String identity_id = IdentityManager.getDefaultIdentityManager().getCachedUserID();
        String environment_name = AppHelper.getCurrentEnvironment();

        try {

            newScheduleJson.put("identity_id", identity_id);
            newScheduleJson.put("environment_name", environment_name);
            newScheduleJson.put("schedule_update", newSchedule);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String apiURL = "https://api.example/dev/user/schedules/updatefull";
        postDataVolley(newScheduleJson, apiURL, this);

    }

    /**
     * The request goes on the app's one queue. On success the activity returns RESULT_OK and
     * finishes. On error it stays open with a dialog, so the user can save again.
     */
    public void  postDataVolley(final JSONObject jsonObject, String url, final Context context){

        RequestQueue queue = AppHelper.getRequestQueue(context);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("junior","response: "+ response.toString());
                        AppHelper.closeWaitDialog( );

                        // New names
                        String name = textName.getText().toString();


                        // Getting  back
                        Intent i = new Intent();
                        // The result carries the local-form schedule rebuilt from the form when
                        // the response arrives, not the UTC body that was posted.
                        i.putExtra("actions", getEditedSchdeule().toString());
                        i.putExtra("index", idxSchedule);


                        if(name.equals("")){
                            i.putExtra("schedule_name", "?");
                        } else {
                            i.putExtra("schedule_name", name);
                        }


                        setResult(RESULT_OK, i);
                        finish();

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("junior","response error: "+ error.getMessage());
                AppHelper.closeWaitDialog( );

                String message=getString(R.string.edit_scene_error);

                AppHelper.showDialogMessage("Erro", message, context);

            }
        });
        queue.add(jsonObjReq);
    }



    /**
     * Lists the selected weekday indices in ascending order: flags {0,1,0,0,1,0,0} give [1,4]. idx
     * counts the entries written so far, which keeps the array dense.
     */
    public JSONArray getCurrentScheduleWeek(){

        JSONArray currentWeek = new JSONArray();
        int idx=0;

        for(int day=0; day<week_update.length; day++){

            if(week_update[day]==1){
                try {
                    currentWeek.put(idx, day);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                idx++;
            }

        }


        return currentWeek;
    }


    /**
     * Wraps the control's ids, label and type, plus a fresh random action_id and a zero delay,
     * into {"type":"ACTION","action":{...}}. It inserts at position 0 so new actions come first.
     * It does not notify the adapter; onActivityResult does that once, after all inserts.
     */
    public void addNewControlAction(Control control, String event){

        JSONObject newAction = new JSONObject();
        JSONObject label = new JSONObject();


        try {
            label.put("action_id", UUID.randomUUID().toString());
            label.put("delay", 0);
            label.put("device_id", control.getDevice_id());
            label.put("event",event);
            label.put("label", control.getLabel());
            label.put("object_id", control.getObject_id());
            label.put("type", control.getType());


            newAction.put("action",label);
            newAction.put("type","ACTION");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        currentScheduleActions.add(0,newAction);

    }


    /**
     * Static readers for the extras the success handler puts in the result; getIndex defaults to 0
     * when the extra is absent.
     */
    public static String getScenarioName(Intent intent) {
        return intent.getStringExtra("schedule_name");
    }

    public static String getEditedSchedule(Intent intent) {
        return intent.getStringExtra(ACTIONS_KEY);
    }

    public static int getIndex(Intent intent) {
        return intent.getIntExtra("index", 0);
    }


    /**
     * Stops at the first element that is not a JSONObject and returns the elements gathered before
     * it.
     */
    public ArrayList<JSONObject> JsonArray2Array(JSONArray jsonArray){

        ArrayList<JSONObject> actions = new ArrayList<JSONObject>();

             try {
            for (int i=0; i<jsonArray.length(); i++)
            {
                actions.add(jsonArray.getJSONObject(i));
            }

            } catch (JSONException e) {
            e.printStackTrace();
            }


        return actions ;
    }

    /**
     * Rebuilds a JSONArray index by index, so the saved order follows the list's order.
     */
    public JSONArray getCurrentActionsJSON(ArrayList<JSONObject> actionsList){
        JSONArray actionsJSONArray = new JSONArray();

        for (int i = 0; i < actionsList.size(); i++) {
            try {
                actionsJSONArray.put(i,actionsList.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actionsJSONArray;
    }


    /**
     * Only one of the object and scene panels is shown at a time: opening one hides the other.
     * cacheObjects and cacheScenes each hide only their own panel.
     */
    public void showObjects(View v){

        layout_objects.setVisibility(View.VISIBLE);
        layout_scenes.setVisibility(View.GONE);

    }

    public void showScenes(View v){

        layout_scenes.setVisibility(View.VISIBLE);
        layout_objects.setVisibility(View.GONE);


    }

    public void cacheObjects(View v){

        layout_objects.setVisibility(View.GONE);

    }


    public void cacheScenes(View v){

        layout_scenes.setVisibility(View.GONE);
    }


/// keyboard ////////////////
public void closeKeyboard(View v){

        hideKeyboard(this);


}

    /**
     * Falls back to a new View when nothing has focus, so there is always a view to ask for a
     * window token.
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /// listviews updates /////////////
// LAYOUT SELECTION



    private ViewScheduleActionsAdapter setupViewAdapter(RecyclerView actionsRecyclerView, ArrayList<JSONObject> currentActionsSchedule, int nlines) {

        // Fixed item size, no nested scrolling
        actionsRecyclerView.setHasFixedSize(true);
        actionsRecyclerView.setNestedScrollingEnabled(false);

        // Setting grid layout displaying with nlines spans
        actionsRecyclerView.setLayoutManager(new GridLayoutManager(this, nlines));

        // Designing ViewAdapter


       ViewScheduleActionsAdapter actionsAdapter = new ViewScheduleActionsAdapter(ScheduleActions.this, currentActionsSchedule);

        // The adapter receives the same list object held in currentScheduleActions, which the
        // result handlers change before calling notifyDataSetChanged.
        actionsRecyclerView.setAdapter(actionsAdapter);

        // returning VAdapter  for interaction manegement
        return actionsAdapter;
    }


    /**
     * Same setup as the actions list, for the object choices. It passes the string "SCHEDULE" to
     * ViewChoicesObjectsAdapter, and the raw ArrayList cast accepts any element type.
     */
    private ViewChoicesObjectsAdapter setupViewAdapterChoicesObjects(RecyclerView choicesObjectRecyclerView, ArrayList<?> currentChoicesObjects, int nlines) {

        // Fixed item size, no nested scrolling
        choicesObjectRecyclerView.setHasFixedSize(true);
        choicesObjectRecyclerView.setNestedScrollingEnabled(false);

        // Setting grid layout displaying with nlines spans
        choicesObjectRecyclerView.setLayoutManager(new GridLayoutManager(this, nlines));

        // Designing ViewAdapter
        ViewChoicesObjectsAdapter vAdapter = new ViewChoicesObjectsAdapter(ScheduleActions.this, (ArrayList) currentChoicesObjects, "SCHEDULE");

        choicesObjectRecyclerView.setAdapter(vAdapter);

        // returning VAdapter  for interaction manegement
        return vAdapter ;
    }

    /**
     * Scene choices, set up the same way but with no extra string argument.
     */
    private ViewChoicesScenesAdapter setupViewChoicesScenesAdapter(RecyclerView choicesScenessRecyclerView, ArrayList<?> currentChoicesScenes, int nlines) {

        // Fixed item size, no nested scrolling
        choicesScenessRecyclerView.setHasFixedSize(true);
        choicesScenessRecyclerView.setNestedScrollingEnabled(false);

        // Setting grid layout displaying with nlines spans
        choicesScenessRecyclerView.setLayoutManager(new GridLayoutManager(this, nlines));

        // Designing ViewAdapter
        ViewChoicesScenesAdapter vAdapter = new ViewChoicesScenesAdapter(ScheduleActions.this, (ArrayList) currentChoicesScenes);

        choicesScenessRecyclerView.setAdapter(vAdapter);

        // returning VAdapter  for interaction manegement
        return vAdapter ;
    }

    /**
     * Attaches an ItemTouchHelper to the list passed in; onCreate passes actionsRecyclerView even
     * though the parameter is named scenesRecyclerView. The callback is returned so its drag flag
     * can be changed later.
     */
    private AppHelper.SimpleItemTouchHelperCallback setupTouchHelper(RecyclerView scenesRecyclerView,  ViewScheduleActionsAdapter  actionsListViewAdapter) {

        AppHelper.SimpleItemTouchHelperCallback touchHelperCallback = new AppHelper.SimpleItemTouchHelperCallback(actionsListViewAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(scenesRecyclerView);

        return touchHelperCallback;
    }

    // Setting Drag Enable Value
    public void setDragEnableValue(boolean dragEnableValue) {
        // Stores the flag only; the callback keeps its old value until updateDragable runs.
        this.dragEnableValue = dragEnableValue;
    }

    // Changing current drag enable state
    public void changeDragEnable() {
        // Toggles the flag, swaps dragEnableImage's icon to match, and then pushes the new value
        // into the touch-helper callback.
        if (getDragEnableValue()) {
            dragEnableImage.setImageResource(R.drawable.ic_secure);
            setDragEnableValue(false);
        } else {
            dragEnableImage.setImageResource(R.drawable.ic_partial_secure);
            setDragEnableValue(true);
        }
        Log.d("click", String.valueOf(getDragEnableValue()));

        // TODO: Put this under setDragEnableValue method
        updateDragable();
    }

    // Getting current Drag Enable value
    public boolean getDragEnableValue() {
        return dragEnableValue;
    }

    // Updating CurrentApp/edit-sheduled-actions drag-able views
    public void updateDragable() {
        // Copies the current flag into the callback that setupTouchHelper attached.
        actionsItemTouchHelperCallback.setDragEnableValue(getDragEnableValue());
    }

}
