/*
 * Binds a list of ItemObject entries to grid cells showing an icon and a label, and turns a tap on
 * a cell into an action for the host activity. contextActions picks the target. With "SCENE" the
 * host must be a SceneActions, and taps add ActionLight objects or open action pickers. With
 * "SCHEDULE" the host must be a ScheduleActions, and taps add JSON action entries or open the same
 * pickers. The items list is shared by reference with the caller, and the drag and swipe callbacks
 * reorder or remove its entries in place.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.commonViews;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.Scenes.SceneActions;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsAR;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsTV;
import com.brasabex.aws.cognito.cognitousersample.Tock.schedules.ScheduleActions;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.ActionLight;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Control;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.ItemObject;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Light;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewChoicesObjectsAdapter extends RecyclerView.Adapter<ViewChoicesObjectsAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Shared with the caller, not copied, so moves and dismissals change the caller's list; a null
     * list counts as empty in getItemCount.
     */
    private ArrayList<ItemObject> items;
    private Activity activity;
    /**
     * Chooses how taps are handled: "SCENE" or "SCHEDULE". Any other value makes light and control
     * taps do nothing, and null throws on those taps.
     */
    String contextActions;

    public ViewChoicesObjectsAdapter(Activity activity, ArrayList<ItemObject> items, String contextActions) {
        this.activity = activity;
        this.items = items;
        this.contextActions = contextActions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(R.layout.item_grid,parent,false);
        ViewHolder vh = new ViewHolder(v,activity);
        return vh;
    }

    /**
     * Icon and label come from the item. The subtext is cleared only for LIGHT and CONTROL, so
     * other types keep whatever subtext the layout or a previous binding left in the view.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.imageView.setImageResource(items.get(position).getDrawableId());
        holder.textView.setText(items.get(position).getLabel());

        if (items.get(position).getType().equals("LIGHT")) {
            holder.subTextView.setText("");
        }else if (items.get(position).getType().equals("CONTROL")){
            holder.subTextView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null items list throws here and is reported as zero rows.
        try {
            return items.size();
        } catch (NullPointerException e) {
            Log.d("junior", "'items.size()' null object reference ");
            return 0;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves by adjacent swaps so the items in between shift by one. Moving 1 to 4 swaps (1,2),
        // (2,3) and (3,4), which leaves the old item 1 at 4 and old items 2 to 4 at 1 to 3; moving
        // 4 to 1 runs the mirror loop downward.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Tells RecyclerView to animate just this row instead of rebinding the whole list;
        // returning true accepts the move.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removal and notification use the same index, so the list and the shown rows stay in
        // step.
        items.remove(position);
        notifyItemRemoved(position);
    }
    /**
     * Holds the views of one grid cell and handles its taps; as an inner class it reads the
     * adapter's items and contextActions directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private View view;
        private TextView textView;
        private TextView subTextView;
        private ImageView imageView;
        private Activity activity;
        Animation animation;

        public ViewHolder(View v, Activity activity) {
            super(v);
            view = v;
            textView = v.findViewById(R.id.text);
            subTextView = v.findViewById(R.id.subtext);
            imageView = v.findViewById(R.id.image);
            this.activity = activity;
            // The whole cell is the touch target, not just the icon or the text.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            Log.d("click", "onLoooongClick: " + textView.getText());
            return true;
        }

        @Override
        public void onClick(View v) {

            Log.d("click", "onClick: " + textView.getText());
            // The animation starts before the item lookup, so it plays even when the tap is then
            // dropped.
            animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.z);
            v.startAnimation(animation);

            ItemObject currentItem = null;

            // getAdapterPosition gives the holder's current index, which can differ from the bound
            // position after moves. If the lookup throws ArrayIndexOutOfBoundsException, a short
            // toast is shown and the tap is ignored.
            try {
                currentItem =  items.get(getAdapterPosition());
            }catch (ArrayIndexOutOfBoundsException e ){
                Toast.makeText(v.getContext(), "Meu fi, vá devagar!",Toast.LENGTH_SHORT).show();
                return;
            }



            // Dispatch by type string: LIGHT and DIMMER items are both cast to Light, CONTROL to
            // Control, and any other type is ignored; a null type throws.
            if (currentItem.getType().equals("LIGHT")) {
                Light light = (Light) currentItem;
                handleLight(light);
            }else if (currentItem.getType().equals("CONTROL")) {
                Control control = (Control) currentItem;
                handleControl(control);
            }else if (currentItem.getType().equals("DIMMER")) {
                Light light = (Light) currentItem;
                handleDimmer(light);
            }
        }

        public void handleLight(Light light){

            Log.d("junior", "state: "+light.getState());

            // The event is "1" only when the state equals "ligado" exactly; any other state, null
            // included, gives "0".
            String state;
            if ("ligado".equals(light.getState())){
                state = "1";
            }else{
                state = "0";
            }

            // In SCENE context the activity must be a SceneActions or the cast throws. The new
            // ActionLight gets a fresh random UUID and goes in at index 0, so the latest pick
            // comes first; the host's list adapter then redraws everything.
            if (contextActions.equals("SCENE")){
                ((SceneActions) activity).getCurrentActions().add(
                        0,
                        new ActionLight(
                                UUID.randomUUID().toString(),
                                light.getDevice_id(),
                                light.getObject_id(),
                                light.getSection(),
                                0,
                                state,
                                light.getLabel(),
                                light.getType()
                                ));
                ((SceneActions) activity).getActionsListViewAdapter().notifyDataSetChanged();

            }else if (contextActions.equals("SCHEDULE")){
                Log.d("junior", "label: " + light.getLabel());
                // Builds {"type":"ACTION","action":{action_id, delay 0, device_id, event, label,
                // object_id, section, type}}, using the same random-id and state rule as the scene
                // branch.
                JSONObject currentScheduleAction = new JSONObject();
                JSONObject scheduleAction = new JSONObject();

                try {
                    currentScheduleAction.put("action_id", UUID.randomUUID().toString());
                    currentScheduleAction.put("delay", 0);
                    currentScheduleAction.put("device_id", light.getDevice_id());
                    currentScheduleAction.put("event", state);
                    currentScheduleAction.put("label", light.getLabel());
                    currentScheduleAction.put("object_id", light.getObject_id());
                    currentScheduleAction.put("section", light.getSection());
                    currentScheduleAction.put("type", light.getType());

                    scheduleAction.put("action",currentScheduleAction);
                    scheduleAction.put("type", "ACTION");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The host must be a ScheduleActions. The entry goes in at index 0 and the whole
                // list is refreshed.
                Log.d("junior", "label: " + light.getLabel());
                ((ScheduleActions) activity).getCurrentScheduleActions().add(0,scheduleAction);
                ((ScheduleActions) activity).getActionsListViewAdapter().notifyDataSetChanged();

            }

        }

        /**
         * TV opens ActionsTV with request code ACTIONTV and AR opens ActionsAR with ACTIONAR. The
         * host activity's onActivityResult gets the result and this row's position as "index".
         * Only AR is sent object_id. Other devices do nothing, and a null device throws.
         */
        public void handleControl(Control control){
            String device = control.getDevice();
            if (contextActions.equals("SCENE")) {
                if (device.equals("TV")) {
                    Intent intent = new Intent(activity.getApplicationContext(), ActionsTV.class);
                    intent.putExtra("label", control.getLabel());
                    intent.putExtra("index", getAdapterPosition());
                    activity.startActivityForResult(intent, SceneActions.ACTIONTV);
                } else if (control.getDevice().equals("AR")) {
                    Intent intent = new Intent(activity.getApplicationContext(), ActionsAR.class);
                    intent.putExtra("label", control.getLabel());
                    intent.putExtra("index", getAdapterPosition());
                    intent.putExtra("object_id", control.getObject_id());
                    activity.startActivityForResult(intent, SceneActions.ACTIONAR);
                }
            } else if (contextActions.equals("SCHEDULE")) {
                if (device.equals("TV")) {
                    Intent intent = new Intent(activity.getApplicationContext(), ActionsTV.class);
                    intent.putExtra("label", control.getLabel());
                    intent.putExtra("index", getAdapterPosition());
                    activity.startActivityForResult(intent, ScheduleActions.ACTIONTV);
                } else if (control.getDevice().equals("AR")) {
                    Intent intent = new Intent(activity.getApplicationContext(), ActionsAR.class);
                    intent.putExtra("label", control.getLabel());
                    intent.putExtra("index", getAdapterPosition());
                    intent.putExtra("object_id", control.getObject_id());
                    activity.startActivityForResult(intent, ScheduleActions.ACTIONAR);
                }
            }
        }

        public void handleDimmer(Light light){
        }
    }

}
