/*
 * Lets the user edit one scene's name and ordered action list, then either upload it or leave
 * without changes. onCreate reads three extras from the starting Intent: the actions as
 * {"data":[...]} text, the scene name and its index. It fills currentActions through
 * JsonArray2Array and builds both the actions list and the object grid. Results that come back
 * under the four request codes add or rewrite entries in currentActions before the list is
 * refreshed. The confirm icon posts the old name, the new name and the serialized actions; only a
 * successful reply returns them and finishes, while back or the return arrow hand back the
 * original extras.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.Scenes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.commonViews.ViewChoicesObjectsAdapter;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsAR;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsTV;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Action;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.ActionLight;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Control;
import com.brasabex.aws.cognito.cognitousersample.activity.StartActivity;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneActions extends AppCompatActivity {

    /**
     * Key of the extra that holds the actions as JSON text shaped {"data":[...]}; it is read from
     * the starting Intent and written into every result Intent.
     */
    public static final String ACTIONS_KEY = "actions";
    private static final int LIST_ACTIONS = 1;
    /**
     * Request codes handled in onActivityResult. ACTIONTV and ACTIONAR add actions built from the
     * control at the returned index of AppHelper.getItemObjects(). EDIT_ACTION_TV and
     * EDIT_ACTION_AR change the event of the action at the returned index of currentActions.
     */
    public static final int ACTIONTV = 1;
    public static final int ACTIONAR = 2;
    public static final int EDIT_ACTION_TV = 3;
    public static final int EDIT_ACTION_AR = 4;


    /**
     * Starts true, so actions can be dragged as soon as the screen opens; onCreate and
     * updateDragable copy it into the touch helper callback.
     */
    private boolean dragEnableValue = true;
    private ImageView dragEnableImage;

    /* ACTIONS */
    ArrayList<Action> currentActions;
    /**
     * Built over currentActions in onCreate; code here that changes that list calls
     * notifyDataSetChanged on this adapter afterwards.
     */
    public ViewSceneActionsAdapter actionsListViewAdapter;
    private RecyclerView actionsRecyclerView;
    public AppHelper.SimpleItemTouchHelperCallback actionsItemTouchHelperCallback;

    /* OBJECTS */
    public ViewChoicesObjectsAdapter objectsGidViewAdapter;
    private RecyclerView objectsRecyclerView;

    Button saveButton;
    private ImageView plus;
    private ImageView scene_return;
    ImageView imgConfirmation;
    TextView closeObjects;

    /**
     * The object grid panel and the actions panel share the screen. showObjects shows the grid and
     * caps the actions panel at 700 pixels; cacheObjects hides the grid and lets the actions panel
     * wrap its content again.
     */
    LinearLayout layout_objects;
    LinearLayout layout_actions;
    RelativeLayout content;

    /**
     * The name the scene had on arrival. It is never changed here: it is sent as the scene's key
     * in the update request and handed back by noSaveActions, while the edited name is always read
     * from editText.
     */
    String scenario_name;

    EditText editText;

    /**
     * The raw "data" array returned by JsonArray2Array, or null when the extra could not be
     * parsed; edits go to currentActions, not to this array.
     */
    JSONArray actionsJsonArray;
    /**
     * Position of the scene in the caller's list, 0 when the extra is missing; it is echoed
     * unchanged in every result Intent.
     */
    int idxScene;

    @Override
    @SuppressLint("WrongViewCast")
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scene_actions);

        scene_return = findViewById(R.id.scenes_actions_return);
        scene_return.setImageResource(R.drawable.left);
        scene_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noSaveActions();
            }
        });


        plus = findViewById(R.id.scenes_plus);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showObjects();
            }
        });
        plus.setImageResource(R.drawable.plus);

        imgConfirmation = findViewById(R.id.actions_confirmation);
        imgConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveActions();
            }
        });
        imgConfirmation.setImageResource(R.drawable.confirmation);

        closeObjects = findViewById(R.id.close_objects);
        closeObjects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheObjects();
            }
        });

        editText = findViewById(R.id.scenario_name);
        // Keeps the soft keyboard closed when the screen opens, even though the name field can
        // take focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        layout_objects = findViewById(R.id.layout_objects);
        layout_actions = findViewById(R.id.layout_actions);
        content = findViewById(R.id.content_scene_actions);

        // The list must exist before JsonArray2Array runs, since parsing adds each action straight
        // into it.
        currentActions = new ArrayList<>();

        actionsJsonArray = JsonArray2Array(getActions(getIntent()));
        scenario_name = getScenarioName(getIntent());
        idxScene = getIndex(getIntent());

        // "?" is the name of a scene that was never named. It shows as an empty field, and a
        // save turns an empty field back into "?".
        editText.setText(scenario_name.equals("?") ? "" : scenario_name);
        Log.d("tock",scenario_name);

        actionsRecyclerView = findViewById(R.id.list);
        // One column, so the actions show as a single vertical list in their stored order.
        actionsListViewAdapter = setupViewAdapter(actionsRecyclerView, currentActions, 1);
        actionsItemTouchHelperCallback = setupTouchHelper(actionsRecyclerView, actionsListViewAdapter);

        // Copies the starting drag state, true, into the newly built callback.
        actionsItemTouchHelperCallback.setDragEnableValue(getDragEnableValue());


        objectsRecyclerView = findViewById(R.id.choice_objects_grid);
        // Three columns over the object list from AppHelper, with the choices adapter in its
        // "SCENE" mode.
        objectsGidViewAdapter = setupViewAdapterChoicesObjects(objectsRecyclerView, AppHelper.getItemObjects(), 3);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Whatever the request code or result, the method ends by refreshing the actions list; a
        // cancelled result changes nothing but still triggers the refresh.
        switch (requestCode) {
            case ACTIONTV:
                if (resultCode == Activity.RESULT_OK) {
                    String function = ActionsTV.getFunction(data);
                    Log.d("tock","function: "+function);
                    int index_control = ActionsTV.getIndex(data);
                    Log.d("tock","index: "+index_control);
                    Control control = (Control) AppHelper.getItemObjects().get(index_control);

                    // A TV result may carry several functions joined by "-", and each becomes its
                    // own action. Every one is inserted at index 0, so "power-volup" leaves the
                    // list starting with volup, then power, above the earlier actions.
                    String[] splitFunction = function.split("-");

                    if (!function.equals("")) {
                        Log.d("tock", "is null");
                        for (int i = 0; i < splitFunction.length; i++) {
                            String value_function = splitFunction[i];
                            // The event has the form brand-device-subdevice-function; for example
                            // brand "x", device "tv", subdevice "1" and function "power" give
                            // "x-tv-1-power".
                            String event = control.getBrand() + "-" + control.getDevice() + "-" + control.getSubdevice() + "-" + value_function;
                            // Each new action gets a fresh random UUID as its id and a delay of 0.
                            // It copies the device id, object id, label and type from the control.
                            Action new_action = new Action(UUID.randomUUID().toString(), control.getDevice_id(), control.getObject_id(), 0, event, control.getLabel(), control.getType());
                            currentActions.add(0, new_action);
                        }
                    }
                }
                break;

            case ACTIONAR:
                if(resultCode == Activity.RESULT_OK){
                    String function = ActionsAR.getFunction(data);
                    int index_control = ActionsAR.getIndex(data);

                    // Unlike the TV case, an AR result holds one function and is not split.
                    if(function != null){
                        Control control = (Control) AppHelper.getItemObjects().get(index_control);
                        String event = control.getBrand()+"-"+control.getDevice()+"-"+control.getSubdevice()+"-"+function;
                        Action new_action = new Action(UUID.randomUUID().toString(), control.getDevice_id(), control.getObject_id(),0, event,control.getLabel(),control.getType());
                        currentActions.add(0,new_action);
                    }
                }
                break;

            case EDIT_ACTION_TV:
                if(resultCode == Activity.RESULT_OK){
                    String function = ActionsTV.getFunction(data);
                    Log.d("tock","function: "+function);
                    int index_control = ActionsTV.getIndex(data);
                    Log.d("tock","index: "+index_control);

                    if(function != null && !function.equals("")){
                        // Here the returned index points into currentActions, not into the object
                        // list. The first three dash-separated parts of the old event are kept and
                        // the rest is replaced: "x-tv-1-power" edited with "mute" becomes
                        // "x-tv-1-mute".
                        String event = currentActions.get(index_control).getEvent();
                        String[] val = event.split("-");
                        String event_edit = val[0]+"-"+val[1]+"-"+val[2]+"-"+ function;
                        currentActions.get(index_control).setEvent(event_edit);
                    }
                }
                break;

            case EDIT_ACTION_AR:
                if(resultCode == Activity.RESULT_OK){
                    String function = ActionsAR.getFunction(data);
                    Log.d("tock","function: "+function);
                    int index_control = ActionsAR.getIndex(data);
                    Log.d("tock","index: "+index_control);


                    if(function != null){
                        // Same rewrite of the last event part as in the TV edit case.
                        String event = currentActions.get(index_control).getEvent();
                        String[] val = event.split("-");
                        String event_edit = val[0]+"-"+val[1]+"-"+val[2]+"-"+ function;
                        currentActions.get(index_control).setEvent(event_edit);
                    }
                }
            break;
        }
        // Runs for every request code, so the list shows the adds and edits made above.
        actionsListViewAdapter.notifyDataSetChanged();
    }




    @Override
    public void onBackPressed() {
        // Back acts like the return arrow: the edits are dropped and the original extras go back
        // to the caller.
        noSaveActions();
    }

    public void closeKeyboard(View view) {
        hideKeyboard(this);
    }
    /**
     * Hides the keyboard using the window token of the focused view. When nothing has focus, a new
     * unattached View is used so there is still an object to ask for a token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Pulses the confirm icon, shows the wait dialog and starts the upload; the dialog is closed
     * by the reply handlers in postDataVolley.
     */
    public void saveActions() {

        Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);

        imgConfirmation.startAnimation(pulse);
        if (AppHelper.getAccesToken() == null) {
            Intent new_intent = new Intent(this, StartActivity.class);
           startActivity(new_intent);

        }
        AppHelper.showWaitDialog("Salvando Cena ...",this,Gravity.CENTER);
        postScenarioUpdate();

    }



    /**
     * Builds the request body from identity_id, environment_name, scenario_name and
     * scenario_update. scenario_name is the name the scene arrived with; scenario_update holds the
     * edited name and the actions. Renaming "Sala" to "Noite" sends scenario_name "Sala" with
     * scenario_update.scenario_name "Noite".
     */
    public void postScenarioUpdate() {
        JSONArray jsonArray = getStringCurrentActions(currentActions);
        JSONObject scenario_update = new JSONObject();
        Log.d("editText: " ,editText.getText().toString());
        try {
            // An empty field is saved as "?", the same placeholder that onCreate shows as an empty
            // field.
            scenario_update.put("scenario_name",(editText.getText().toString().equals(""))? "?" :editText.getText().toString());
            scenario_update.put("actions",jsonArray);
        }       catch (JSONException e) {
                    e.printStackTrace();
                }

        JSONObject postData = new JSONObject();
        // The user's id as cached by the default AWS IdentityManager instance.
        String identity_id = IdentityManager.getDefaultIdentityManager().getCachedUserID();
        String environment_name = AppHelper.getCurrentEnvironment();

        try {
            postData.put("identity_id",identity_id);
            postData.put("environment_name",environment_name);
            postData.put("scenario_name",scenario_name);
            postData.put("scenario_update",scenario_update);

        } catch (JSONException e) {
            e.printStackTrace();
        }



        String url = "https://scenes-api.example/dev/user/scenarios/update2";
        postDataVolley(postData, url, this);
    }

    /**
     * The request goes on the app's one queue. The screen finishes only on success. On error
     * the wait dialog closes, an error message shows, and the edits stay on screen.
     */
    public void postDataVolley(JSONObject postData, String url, final Context context){
        RequestQueue queue = AppHelper.getRequestQueue(context);
        JsonObjectRequest  request = new JsonObjectRequest(Request.Method.POST, url, postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("tock","response: "+response.toString());
                        AppHelper.closeWaitDialog();

                        // The name is read from the field and the actions are serialized again
                        // when the reply arrives, so the result matches what is on screen at that
                        // moment.
                        String sccenario_name_update  = editText.getText().toString();
                        Intent new_intent = new Intent();
                        // Wrapped in {"data": ...} so the result has the shape JsonArray2Array
                        // reads; a scene with no actions gives { "data":[] }.
                        String actions = "{ \"data\":" + getStringCurrentActions(currentActions).toString() + "}";
                        new_intent.putExtra(ACTIONS_KEY,actions);
                        new_intent.putExtra("index",idxScene);
                        new_intent.putExtra("scenario_name",(sccenario_name_update.equals(""))? "?" :sccenario_name_update);
                        setResult(Activity.RESULT_OK,new_intent);

                        Log.d("tock","sccenario_name: " + scenario_name);
                        Log.d("tock","sccenario_name_update: " + sccenario_name_update);


                        // The only place where a save closes the screen.
                        finish();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("tock","response error: " + error.getMessage());
                AppHelper.closeWaitDialog();
                AppHelper.showDialogMessage("Erro",getString(R.string.edit_scene_error), context);
            }
        });
        queue.add(request);
    }


    /**
     * Leaves without uploading. It returns the original actions extra and name untouched, and
     * still reports RESULT_OK.
     */
    public void noSaveActions(){
        Intent new_intent = new Intent();
        // The actions text from the starting Intent is passed back as it came, even if actions
        // were added or edited here.
        String actions = getActions(getIntent());
        new_intent.putExtra(ACTIONS_KEY,actions);
        new_intent.putExtra("index",idxScene);

        new_intent.putExtra("scenario_name",scenario_name);

        setResult(Activity.RESULT_OK,new_intent);
        finish();
    }

    /**
     * Static readers for the extras. The result Intents built by noSaveActions and postDataVolley
     * use the same keys, so these readers work on them too.
     */
    public static String getScenarioName(Intent intent) {
        return  intent.getStringExtra("scenario_name");

    }

    public static String getActions(Intent intent) {
        return  intent.getStringExtra(ACTIONS_KEY);

    }

    public static int getIndex(Intent intent) {

        // A missing index extra reads as 0.
        return  intent.getIntExtra("index",0);

    }

    /**
     * Expects {"data":[...]}. LIGHT and DIMMER become ActionLight with a section, CONTROL becomes
     * Action, and any other type is skipped. The first JSONException stops parsing: actions added
     * before it stay in currentActions, and null is returned if "data" itself could not be read.
     */
    public JSONArray JsonArray2Array(String jsonString){
        JSONArray actionsJsonArray = null;
        try {
            JSONObject actionsJsonObject = new JSONObject(jsonString);
            actionsJsonArray = actionsJsonObject.getJSONArray("data");

            Log.d("tock","length: "+actionsJsonArray.length());

            for(int i= 0; i < actionsJsonArray.length(); i++){
                // Every field is read with getString or getInt, so a missing key in any action
                // throws and ends parsing at that action.
                JSONObject action = actionsJsonArray.getJSONObject(i);

                String type = action.getString("type");
                // Only LIGHT and DIMMER actions carry a "section" field, which goes into
                // ActionLight.
                if(type.equals("LIGHT") || type.equals("DIMMER")){

                    ActionLight _action = new ActionLight(action.getString("action_id"),
                            action.getString("device_id"),
                            action.getString("object_id"),
                            action.getInt("section"), action.getInt("delay"),
                            action.getString("event"),
                            action.getString("label"),type);

                    currentActions.add(_action);

                }else {
                    if(type.equals("CONTROL")){
                        Action _action = new Action(action.getString("action_id"),
                                action.getString("device_id"),
                                action.getString("object_id"),
                                action.getInt("delay"), action.getString("event"),
                                action.getString("label"),type);

                        currentActions.add(_action);
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("tock","exception: "+e);
        }
        return  actionsJsonArray;

    }

    /**
     * Turns actions back into the JSON fields that JsonArray2Array reads, in list order. The try
     * sits inside the loop, so an error on one action drops only that action.
     */
    public JSONArray getStringCurrentActions(ArrayList<Action> actions){
        JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < actions.size(); i++) {
                try {
                    JSONObject action_json = new JSONObject();
                    action_json.put("action_id",actions.get(i).getAction_id());
                    action_json.put("device_id",actions.get(i).getDevice_id());
                    action_json.put("object_id",actions.get(i).getObject_id());
                    action_json.put("delay",actions.get(i).getDelay());
                    action_json.put("event",actions.get(i).getEvent());
                    action_json.put("label",actions.get(i).getLabel());
                    action_json.put("type",actions.get(i).getType());
                    // section is written only for types LIGHT and DIMMER, and the cast needs
                    // those actions to be ActionLight instances.
                    if(actions.get(i).getType().equals("LIGHT") ||
                       actions.get(i).getType().equals("DIMMER")){
                       int section = ((ActionLight)actions.get(i)).getSection();
                       action_json.put("section",section);
                    }
                    jsonArray.put(action_json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return  jsonArray;
    }

     /**
      * Fixes the actions panel at 700 pixels high and shows the object grid; cacheObjects reverses
      * both.
      */
     private void showObjects(){
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 700);
        layout_actions.setLayoutParams(param);



        layout_objects.setVisibility(View.VISIBLE);

    }

     /**
      * Hides the object grid and lets the actions panel wrap its content again, undoing
      * showObjects.
      */
     private void cacheObjects(){
         layout_objects.setVisibility(View.GONE);
         LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

         layout_actions.setLayoutParams(param);

    }

    public ViewSceneActionsAdapter getActionsListViewAdapter(){
        return  this.actionsListViewAdapter;
    }

    /**
     * Returns the same list object the adapter and the save path use, not a copy.
     */
    public ArrayList<Action> getCurrentActions(){
        return  this.currentActions;
    }

    /* configurar adapter para atualizar views */
    private ViewSceneActionsAdapter setupViewAdapter(RecyclerView view, ArrayList<Action> ls,int num){
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        view.setLayoutManager(new GridLayoutManager(this, num));
        ViewSceneActionsAdapter listViewAdapter = new ViewSceneActionsAdapter(this,ls);
        view.setAdapter(listViewAdapter);
        return listViewAdapter;
    }
    /* configurar adapter para atualizar views */
    private ViewChoicesObjectsAdapter setupViewAdapterChoicesObjects(RecyclerView view, ArrayList<?> ls, int num){
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        view.setLayoutManager(new GridLayoutManager(this, num));
        // The list is passed through a raw ArrayList cast, so its element type is not checked
        // here.
        ViewChoicesObjectsAdapter listViewAdapter = new ViewChoicesObjectsAdapter(this,(ArrayList)ls,"SCENE");
        view.setAdapter(listViewAdapter);
        return listViewAdapter;
    }

    /* Utiliza um Item Touch Helper para fazer o Drag & Drop */
    private AppHelper.SimpleItemTouchHelperCallback setupTouchHelper(RecyclerView view, ViewSceneActionsAdapter adapter) {

        ItemTouchHelper.Callback callback = new AppHelper.SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(view);
        return (AppHelper.SimpleItemTouchHelperCallback)callback;
    }

    public void setDragEnableValue(boolean value){
        this.dragEnableValue = value;
    }

    /**
     * Toggles the flag. If dragging was on, the icon switches to ic_secure and dragging goes off;
     * otherwise the icon switches to ic_partial_secure and dragging goes on. updateDragable then
     * passes the new value to the callback.
     */
    public void changeDragEnable(){
        if(getDragEnableValue()){
            dragEnableImage.setImageResource(R.drawable.ic_secure);
            setDragEnableValue(false);

        }else{
            dragEnableImage.setImageResource(R.drawable.ic_partial_secure);
            setDragEnableValue(true);
        }
        Log.d("click",String.valueOf(getDragEnableValue()));
        updateDragable();
    }

    public boolean getDragEnableValue(){
        return this.dragEnableValue;
    }

    /**
     * Needs actionsItemTouchHelperCallback, which exists only after onCreate.
     */
    public void updateDragable(){

        this.actionsItemTouchHelperCallback.setDragEnableValue(getDragEnableValue());

    }




}
