/*
 * A fragment that shows the user's schedules in a two-column grid. Tapping plus posts a new
 * placeholder schedule to the server. When the server replies, the same placeholder is appended to
 * the local list and the ScheduleActions editor opens for it. A lock icon turns drag-reordering of
 * the grid on and off. The schedules list is shared with the grid adapter, so adding to it and
 * notifying the adapter is enough to redraw. onCreateView must run before the drag toggle, because
 * the toggle uses the icon and the touch callback created there.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.schedules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulesScreen extends Fragment {

    /**
     * Request code for the schedule editor.
     */
    public static final int ADD_ACTION_SHEDULE = 2;
    private RecyclerView schedulesRecyclerView;
    public ViewSchedulesAdapter schedulesListViewAdapter;
    private ImageView plus, dragEnableImage;
    public AppHelper.SimpleItemTouchHelperCallback schedulesItemTouchHelperCallback;
    private boolean dragEnableValue = false;
    /**
     * Set only by the two-argument constructor, so with the no-argument constructor it stays null.
     * The adapter receives this same list object.
     */
    ArrayList<Schedule> schedules;
    private DrawerLayout mDrawer;

    public SchedulesScreen() {
    }

    @SuppressLint("ValidFragment")
    public SchedulesScreen(ArrayList<Schedule> schedules, DrawerLayout mDrawer) {
        this.schedules = schedules;
        this.mDrawer = mDrawer;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_schedules_screen, container, false);

        dragEnableImage = view.findViewById(R.id.schedules_secure);
        dragEnableImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDragEnable();
            }
        });

        plus = view.findViewById(R.id.schedules_plus);
        plus.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       createSchedule();
                   }
        });
        plus.setImageResource(R.drawable.plus);

        schedulesRecyclerView = view.findViewById(R.id.list_schedules);
        // The span count of 2 lays the grid out in two columns.
        schedulesListViewAdapter = setupViewAdapter(schedulesRecyclerView, schedules, 2);
        // The callback is kept so that updateDragable can later pass the drag flag to it.
        schedulesItemTouchHelperCallback = setupTouchHelper(schedulesRecyclerView, schedulesListViewAdapter);

        return view;
    }

    private void createSchedule() {
        // The wait dialog stays open until the Volley response or error listener closes it.
        AppHelper.showWaitDialog("Criando Agendamento ...", getContext(), Gravity.CENTER);
        // The id is generated on the client, so the same UUID goes to the server and into the
        // local ScheduleRecurrent built on success.
        String schedule_id = UUID.randomUUID().toString();

        try {
            postScheduleCreate(schedule_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postScheduleCreate(String schedule_id) throws JSONException {

        // The placeholder is named "?", set to "00:00", DISABLED and RECURRENT, with empty week
        // and action arrays. The local entry built in onResponse repeats these values.
        JSONObject scheduleTable = new JSONObject();
        JSONArray schedule_infos = new JSONArray();

        scheduleTable.put("schedule_id", schedule_id);
        scheduleTable.put("schedule_name", "?");
        scheduleTable.put("schedule_time", "00:00");
        scheduleTable.put("schedule_type", "RECURRENT");
        scheduleTable.put("schedule_week", new JSONArray());
        scheduleTable.put("schedule_state", "DISABLED");
        scheduleTable.put("schedule_action", new JSONArray());
        // The server payload carries schedules as an array, so this single schedule goes in at
        // index 0.
        schedule_infos.put(0, scheduleTable);


        JSONObject obj = new JSONObject();

        // Takes the id cached by the AWS IdentityManager, without a network call.
        String identity_id = IdentityManager.getDefaultIdentityManager().getCachedUserID();
        String environment_name = AppHelper.getCurrentEnvironment();

        obj.put("identity_id", identity_id);
        obj.put("environment_name", environment_name);
        obj.put("schedule_infos", schedule_infos);

        String url = "https://tock-api.example/dev/user/schedules/create2";

        // The activity serves as the context for both the request queue and the error dialog.
        postDataVolley(obj, url, getActivity(), schedule_id);

    }

    /**
     * scene_id carries the schedule id from postScheduleCreate. The request goes on the app's one
     * queue.
     */
    public void postDataVolley(JSONObject obj, String url, Context context, String scene_id){

        // Volley sends obj as the JSON body of the POST. Both listeners run on the main thread.
        JsonObjectRequest postRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url,
                obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // response
                        Log.d("devlog", "response: " + response.toString());
                        AppHelper.closeWaitDialog();
                        // Left before the reply: the schedule is on the server, and the next main
                        // screen loads it from there.
                        if (getActivity() == null) {
                            return;
                        }

                        // Using the current size appends at the end: with 3 schedules, index is 3
                        // and the new entry becomes the fourth.
                        int index = schedules.size();

                        //schedule_action, schedule_id, schedule_name, schedule_state, schedule_time, schedule_type
                        schedules.add(index, new ScheduleRecurrent(new JSONArray(), scene_id, "?", "DISABLED", "00:00", "RECURRENT", new JSONArray()));
                        // The adapter holds this same list, so a notify is enough for the grid to
                        // show the new entry.
                        schedulesListViewAdapter.notifyDataSetChanged();

                        // Create intent
                        Intent scheduleActionsIntent = new Intent(getActivity().getApplicationContext(), ScheduleActions.class);
                        // The index and the fields below give the editor the new entry's position
                        // and its values.
                        scheduleActionsIntent.putExtra("index", index);
                        scheduleActionsIntent.putExtra("schedule_name", "?");
                        scheduleActionsIntent.putExtra("schedule_id", schedules.get(index).schedule_id);
                        scheduleActionsIntent.putExtra("schedule_state", schedules.get(index).schedule_state);
                        scheduleActionsIntent.putExtra("schedule_time", schedules.get(index).getSchedule_time());
                        // Wraps the actions as JSON object text. With the empty array just added,
                        // this gives { "schedule_action":[]}.
                        scheduleActionsIntent.putExtra("actions", "{ \"schedule_action\":" + schedules.get(index).getSchedule_action() + "}");
                        scheduleActionsIntent.putExtra("type", schedules.get(index).schedule_type);
                        // A new schedule always starts with an empty week, so a fresh array is
                        // sent.
                        scheduleActionsIntent.putExtra("schedule_week", "{ \"schedule_week\":" + new JSONArray() + "}");
                        // The editor is started through the activity, not the fragment, so its
                        // result comes to the activity's onActivityResult with request code
                        // ADD_ACTION_SHEDULE (2).
                        getActivity().startActivityForResult(scheduleActionsIntent, ADD_ACTION_SHEDULE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("devlog", "response error: " + error.getMessage());
                AppHelper.closeWaitDialog();
                // getString needs the fragment still attached; a screen already left shows nothing.
                if (getActivity() == null) {
                    return;
                }
                // Uses the context captured when postDataVolley was called.
                AppHelper.showDialogMessage("Erro", getString(R.string.create_scene_error), context);
            }
        });

        RequestQueue queue = AppHelper.getRequestQueue(context);
        queue.add(postRequest);
    }

    /**
     * columns becomes the grid span count. The list cast is unchecked, so the list must hold
     * Schedule objects.
     */
    private ViewSchedulesAdapter  setupViewAdapter(RecyclerView view, ArrayList<?> list, int columns) {
        // Fixed size means changes to the items do not resize the RecyclerView. Turning off nested
        // scrolling lets an enclosing scroll container do the scrolling.
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        view.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        // The adapter gets the list object itself, so later add calls on schedules are visible to
        // it.
        ViewSchedulesAdapter viewSchedulesAdapter = new ViewSchedulesAdapter(getActivity(), (ArrayList<Schedule>) list);
        view.setAdapter(viewSchedulesAdapter);
        return viewSchedulesAdapter;
    }

    /**
     * Attaches an ItemTouchHelper driven by the shared callback and returns that callback, so the
     * drag flag can be changed later.
     */
    private AppHelper.SimpleItemTouchHelperCallback setupTouchHelper(RecyclerView view, ViewSchedulesAdapter viewSchedulesAdapter) {
        AppHelper.SimpleItemTouchHelperCallback callback = new AppHelper.SimpleItemTouchHelperCallback(viewSchedulesAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(view);
        return callback;
    }

    public void setDragEnableValue(boolean dragEnable) {
        dragEnableValue = dragEnable;
    }

    /**
     * Flips the flag and swaps the icon: ic_partial_secure while dragging is on, ic_secure while
     * it is off. The new value is then pushed to the touch callback.
     */
    public void changeDragEnable() {

        if (getDragEnableValue()) {
            dragEnableImage.setImageResource(R.drawable.ic_secure);
            setDragEnableValue(false);
        } else {
            dragEnableImage.setImageResource(R.drawable.ic_partial_secure);
            setDragEnableValue(true);
        }

        Log.d("click", String.valueOf(getDragEnableValue()));

        updateDragable();
    }

    public boolean getDragEnableValue() {
        return dragEnableValue;
    }

    /**
     * schedulesItemTouchHelperCallback is set in onCreateView, so this must run after it.
     */
    public void updateDragable() {
        schedulesItemTouchHelperCallback.setDragEnableValue(getDragEnableValue());
    }

}
