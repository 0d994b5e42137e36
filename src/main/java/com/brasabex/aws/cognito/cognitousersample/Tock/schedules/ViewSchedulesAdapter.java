/*
 * Shows the user's schedules in a RecyclerView and turns taps on each row into server calls or
 * screen changes. The adapter binds each Schedule to a row and reorders or drops entries in the
 * shared items list for drag and swipe gestures. Each ViewHolder routes row, delete-icon and
 * radio-button taps through one onClick. A delete asks for confirmation and then posts a delete
 * request. A radio tap posts a state change. A row tap opens ScheduleActions for a result. Every
 * network reply goes through postDataVolley, which updates the captured Schedule, the row's radio
 * button and the wait dialog.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.schedules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.commonViews.ItemTouchHelperAdapter;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs a RecyclerView with a list of Schedule objects and serves as the ItemTouchHelperAdapter
 * that receives move and dismiss callbacks.
 */
public class ViewSchedulesAdapter extends RecyclerView.Adapter<ViewSchedulesAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    private Activity activity;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter and its
     * caller work on the same list object.
     */
    private ArrayList<Schedule> items = new ArrayList<>();
    /**
     * ADD_ACTION_SCHEDULE is the request code for the ScheduleActions screen. The three RESULT_
     * values tag a network request so its reply knows which branch to run.
     */
    public static final int ADD_ACTION_SCHEDULE = 2;
    public static final int RESULT_DELETE = 3;
    public static final int RESULT_ENABLE = 4;
    public static final int RESULT_DISABLE = 5;

    public ViewSchedulesAdapter(Activity activity, ArrayList<Schedule> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.item_schedule_list, parent, false);
        return new ViewHolder(view, activity);
    }

    /**
     * The radio button is checked only when the state is exactly "ENABLED"; any other value clears
     * it. Names longer than 15 characters are cut to their first 8 characters plus " ...", so a
     * 20-character name shows 8 characters and the ellipsis.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Defines checked state of radio button
        if (items.get(position).schedule_state.equals("ENABLED"))
            holder.radioButton.setChecked(true);
        else
            holder.radioButton.setChecked(false);

        holder.imageViewRight.setImageResource(R.drawable.delete);

        //Set text time
        holder.textTime.setText(items.get(position).getSchedule_time());

        //Set text name
        if (items.get(position).getName().length() > 15)
            holder.textName.setText(items.get(position).getName().substring(0, 8) + " ...");
        else
            holder.textName.setText(items.get(position).getName());


        //Set day or frequency
        if (items.get(position).getSchedule_type().equals("SCHEDULED")) {
            // The cast relies on every item whose type is "SCHEDULED" being a ScheduleDate
            // instance.
            ScheduleDate date = (ScheduleDate) items.get(position);
            holder.textTimeDay.setText(date.getSchedule_date());
        }
        else if (items.get(position).getSchedule_type().equals("RECURRENT")) {
            ScheduleRecurrent recurrents  = (ScheduleRecurrent)  items.get(position);
            // Labels are indexed 0 to 6 starting with "Seg", so each week entry must be an integer
            // in that range.
            final String[] weekdays = {"Seg ","Ter ","Qua ","Qui ","Sex ","Sab ","Dom "};
            JSONArray week = recurrents.getSchedule_week();
            String day_week = "";
            // Concatenates one label per week entry; for example, entries 0, 2 and 4 give "Seg Qua
            // Sex ".
            for (int i = 0; i < week.length(); i++)
                try {
                    day_week+=weekdays[week.getInt(i)];
                } catch (JSONException e) {
                    // An entry that cannot be read as an int is logged and skipped, and the
                    // remaining days are still shown.
                    e.printStackTrace();
                }

            // Only SCHEDULED and RECURRENT rows set this text.
            holder.textTimeDay.setText(day_week);
        }
        Log.d("debug", "time: " + items.get(position).getSchedule_time());

    }
    @Override
    public int getItemCount() {
        // Reports 0 when the adapter was built with a null list.
        try {
                return items.size();
        }
        catch (NullPointerException ex){
            return 0;
        }
    }

    /**
     * Moves the item by swapping neighbours one step at a time, so the rows in between keep their
     * order. Moving from 1 to 4 swaps (1,2), (2,3) and (3,4), which puts the item at 4 and shifts
     * the others up by one. Returning true accepts the move.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition)
            for (int i = fromPosition; i < toPosition; i++)
                Collections.swap(items, i, i + 1);
        else
            for (int i = fromPosition; i > toPosition; i--)
                Collections.swap(items, i, i - 1);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Removes the entry from the shared list and animates its row away; the delete reply in
     * postDataVolley also calls this.
     */
    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * An inner class, so each holder reads the adapter's items and can call onItemDismiss
     * directly.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {

        Activity activity;
        private TextView textTimeDay;
        private ImageView imageViewRight;
        private TextView textTime;
        private TextView textName;
        private RadioButton radioButton;

        public ViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            textTimeDay = itemView.findViewById(R.id.text_time_day);
            textName = itemView.findViewById(R.id.text_name);
            textTime = itemView.findViewById(R.id.text_time);
            radioButton = itemView.findViewById(R.id.radio_button);
            imageViewRight = itemView.findViewById(R.id.schedule_delete);

            // All four taps arrive at onClick, which picks the action by view id; the row's own id
            // falls through to the default branch.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            imageViewRight.setOnClickListener(this);
            radioButton.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // Long presses are only logged; returning true consumes them so no click follows.
            Log.d("click", "onLoooongClick: " + textName.getText());
            return true;
        }

        @Override
        public void onClick(final View v) {
            // A tap on a row that is being removed or rebound has no position and does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Log.d("debug","time: " + items.get(getAdapterPosition()).getSchedule_time());
            // The alpha animation gives visual feedback on the tapped view.
            Animation animation = AnimationUtils.loadAnimation(v.getContext(),R.anim.alpha);

            switch (v.getId()) {

                case R.id.schedule_delete:
                    imageViewRight.startAnimation(animation);
                    // Nothing is sent until the user confirms in the dialog.
                    handleDelete();
                    break;

                case R.id.radio_button:
                    Log.d("debug","state: " + items.get(getAdapterPosition()).schedule_state);

                    // A DISABLED schedule asks the server for ENABLED; any other state asks for
                    // DISABLED.
                    if(items.get(getAdapterPosition()).schedule_state.equals("DISABLED"))
                    {
                        postChangeStateScehedule("ENABLED", RESULT_ENABLE);
                        // The wait dialog is shown after the request is queued; both reply
                        // listeners close it.
                        AppHelper.showWaitDialog("Habilitando Agendamento...", activity, Gravity.CENTER);

                    } else
                        {
                        postChangeStateScehedule("DISABLED", RESULT_DISABLE);
                        AppHelper.showWaitDialog("Desabilitando Agendamento...", activity, Gravity.CENTER);
                    }
                break;

                default:
                    v.startAnimation(animation);
                    // Opens ScheduleActions with request code ADD_ACTION_SCHEDULE, carrying the
                    // row's fields and position as extras.
                    Intent intent = new Intent(activity.getApplicationContext(), ScheduleActions.class);
                    intent.putExtra("schedule_name", items.get(getAdapterPosition()).getName());
                    intent.putExtra("schedule_id", items.get(getAdapterPosition()).getSchedule_id());
                    intent.putExtra("schedule_state", items.get(getAdapterPosition()).getSchedule_state());
                    intent.putExtra("schedule_time", items.get(getAdapterPosition()).getSchedule_time());
                    // Wraps the action's string form in an object under the key schedule_action,
                    // so the extra parses as a single JSON object.
                    intent.putExtra("actions","{ \"schedule_action\":"+items.get(getAdapterPosition()).getSchedule_action()+"}");
                    intent.putExtra("index",getAdapterPosition());
                    String type = items.get(getAdapterPosition()).getSchedule_type();
                    intent.putExtra("type", type);
                    if(type.equals("RECURRENT"))
                    {
                        ScheduleRecurrent schedule = (ScheduleRecurrent) items.get(getAdapterPosition());
                        // Wraps the week array the same way, under the key schedule_week.
                        intent.putExtra("schedule_week", "{ \"schedule_week\":"+schedule.getSchedule_week() + "}");
                    }
                    else if(type.equals("SCHEDULED"))
                    {
                        ScheduleDate schedule = (ScheduleDate) items.get(getAdapterPosition());
                        intent.putExtra("schedule_date", schedule.getSchedule_date());
                    }

                    activity.startActivityForResult(intent,ADD_ACTION_SCHEDULE);
                    break;
            }
        }
        /**
         * Only the "ok" button posts the delete; "cancelar" closes the dialog without any request.
         */
        private void handleDelete() {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage("Tem certeza que deseja deletar schedule?");
            dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    postDeleteScehedule();
                }
            });
            dialog.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            dialog.create().show();
        }

        /**
         * Builds the delete body from the cached identity, the current environment and the
         * schedule id, and tags the request RESULT_DELETE.
         */
        private void postDeleteScehedule(){
            JSONObject body = new JSONObject();
            String identityId  = IdentityManager.getDefaultIdentityManager().getCachedUserID();
            String type = AppHelper.getCurrentEnvironment();

            try {
                body.put("identity_id", identityId);
                body.put("environment_name", type);
                // The position is read when the user confirms, not when the icon was tapped.
                body.put("schedule_id", items.get(getAdapterPosition()).getSchedule_id());
                Log.d("debug","id schedule: "+items.get(getAdapterPosition()).getSchedule_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String URL = "https://schedules-api.example/dev/user/schedules/delete";
            postDataVolley(body,URL,activity,RESULT_DELETE);
        }
        /**
         * Sends a generic attribute update that sets schedule_state to the given value.
         * RESULT_RESPONSE tells the reply whether this was an enable or a disable.
         */
        private void postChangeStateScehedule(String schedule_state, final int RESULT_RESPONSE){

            JSONObject body = new JSONObject();
            String identityId  = IdentityManager.getDefaultIdentityManager().getCachedUserID();
            String type = AppHelper.getCurrentEnvironment();

            try {
                body.put("identity_id", identityId);
                body.put("environment_name", type);
                body.put("schedule_id", items.get(getAdapterPosition()).getSchedule_id());
                body.put("attribute_name", "schedule_state");
                body.put("new_value", schedule_state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String URL = "https://schedules-api.example/dev/user/schedules/update";
            postDataVolley(body,URL,activity,RESULT_RESPONSE);
        }


        /**
         * Posts the JSON body and updates the item according to the response
         */
        public void postDataVolley(JSONObject body, String url, final Context context, final int RESULT_RESPONSE) {
            // The schedule the request names, whatever row this holder shows when the reply comes.
            final Schedule schedule = items.get(getAdapterPosition());

            /** the volley JSON make the post with a JSON request type **/
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, body,
                    new Response.Listener<JSONObject>() {
                        // Runs when the server answers with success; the RESULT_ tag chooses how
                        // the model and row change.
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("debug","response: "+response.toString());
                            switch (RESULT_RESPONSE)
                            {

                                case RESULT_DELETE:
                                    AppHelper.closeWaitDialog();
                                    // Finds the schedule's current index in the list instead of
                                    // reusing the holder position, because rows may move while the
                                    // request is in flight.
                                    onItemDismiss(items.indexOf(schedule));
                                    break;

                                case RESULT_ENABLE:
                                    // Records the new state in the model and checks the holder's
                                    // radio button to match.
                                    schedule.setSchedule_state("ENABLED");
                                    radioButton.setChecked(true);
                                    break;

                                case RESULT_DISABLE:
                                    schedule.setSchedule_state("DISABLED");
                                    radioButton.setChecked(false);
                                    break;
                            }
                            AppHelper.closeWaitDialog();
                        }
                    }, new Response.ErrorListener() {
                // On failure, a delete shows an error dialog and a failed enable is set back to
                // DISABLED. A failed disable has no case, so the model keeps its state and only
                // the wait dialog closes.
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("debug","response error: "+error.getMessage());
                    switch (RESULT_RESPONSE)
                    {
                        case RESULT_DELETE:
                            AppHelper.showDialogMessage("Erro", activity.getString(R.string.delete_scene_error),context);
                            break;

                        case RESULT_ENABLE:
                            schedule.setSchedule_state("DISABLED");
                            radioButton.setChecked(false);
                            break;
                    }
                    AppHelper.closeWaitDialog();
                }
            });
            // Queues the request on AppHelper's request queue; the listeners above run when the
            // reply arrives.
            AppHelper.getRequestQueue(context).add(req);

        }

    }
}
