/*
 * Lists Scene names as rows, and tapping a row appends that scene to the host activity's schedule
 * actions. A tap adds {"scenario_name": name, "type": "SCENARIO"} at the front of the host's list
 * and redraws it. That requires the host to be a ScheduleActions. Drag and swipe callbacks reorder
 * or remove entries of the list shared with the caller.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.commonViews;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.Scenes.Scene;
import com.brasabex.aws.cognito.cognitousersample.Tock.schedules.ScheduleActions;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewChoicesScenesAdapter extends RecyclerView.Adapter<ViewChoicesScenesAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    public static final int ADD_ACTION_SCENE = 1;
    /**
     * Replaced by the constructor's argument and shared with the caller; a null argument leaves it
     * null, which getItemCount reports as zero rows.
     */
    private ArrayList<Scene> items = new ArrayList<>();
    private Activity activity;

    public ViewChoicesScenesAdapter(Activity activity, ArrayList<Scene> items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(R.layout.item_scene_list, parent, false);
        ViewHolder vh = new ViewHolder(v, activity);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imageViewLeft.setImageResource(R.drawable.cenas);
        // Every row gets the same scene icon tinted with the navy colour, so only the text varies
        // between rows.
        holder.imageViewLeft.setColorFilter(activity.getResources().getColor(R.color.tock_navy_blue));

        // Names over 12 characters show their first 8 plus " ...", so "Living Room Evening" (19
        // characters) becomes "Living R ...". Names of 12 or fewer characters show whole, and a
        // null name throws.
        if (items.get(position).getName().length() > 12){
            holder.textView.setText(items.get(position).getName().substring(0,8) + " ...");
        }else{
            holder.textView.setText(items.get(position).getName());
        }
        }

    @Override
    public int getItemCount() {
        try {
            return items.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Same adjacent-swap reorder as the objects adapter: moving 0 to 2 swaps (0,1) then (1,2),
        // putting the old first scene third.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Row holder for one scene. It reads the adapter's items directly to find the tapped scene.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView textView;
        private ImageView imageViewLeft;
        private ImageView imageViewRight;
        Activity activity;

        public ViewHolder(View v, Activity activity) {
            super(v);
            this.activity = activity;
            textView = v.findViewById(R.id.text_center);
            imageViewLeft = v.findViewById(R.id.image_left);
            imageViewRight = v.findViewById(R.id.scene_delete);
            // The delete icon of the row layout is hidden, so rows here can only be picked.
            imageViewRight.setVisibility(View.GONE);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press so no click follows it.
            Log.d("click", "onLoooongClick: " + textView.getText());
            return true;
        }

        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha));
            Log.d("junior", "entrando na cena: " +items.get(getAdapterPosition()).getName());

            // getAdapterPosition gives the row's current index after any moves. The scene is then
            // looked up a second time here for building the entry.
            Scene scene = items.get(getAdapterPosition());

            JSONObject scenarioJson = new JSONObject();

            // On JSONException the trace is printed and the partly filled object is still added.
            try {
                scenarioJson.put("scenario_name", scene.getName());
                scenarioJson.put("type", "SCENARIO");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((ScheduleActions) activity).getCurrentScheduleActions().add(0,scenarioJson);
            ((ScheduleActions) activity).getActionsListViewAdapter().notifyDataSetChanged();
        }
    }
}
