/*
 * Binds a schedule's actions, each a JSON object, to list rows. Each row shows a label and a
 * subtext worked out from the object's type fields. A ViewHolder handles the clicks: the left icon
 * edits the action in place or opens an editor activity for a result, and the delete icon asks for
 * confirmation and then removes the row. onItemMove and onItemDismiss reorder and remove entries
 * for drag and swipe. All of these change the list and its JSON objects in place, so the caller
 * sees the changes. The holder casts its activity to ScheduleActions.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.schedules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.commonViews.ItemTouchHelperAdapter;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsAR;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsTV;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewScheduleActionsAdapter extends RecyclerView.Adapter<ViewScheduleActionsAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Held by reference: moves, removals and event toggles change the caller's list and objects
     * directly.
     */
    private ArrayList<JSONObject> items;
    private Activity activity;

    public ViewScheduleActionsAdapter(Activity activity, ArrayList<JSONObject> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_schedule_action_list, parent, false);
        return new ViewHolder(view, activity);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The right icon on every row is the delete button.
        holder.imageViewRight.setImageResource(R.drawable.delete);
        try {

            // "SCENARIO" and "ACTION" are the only types handled. For any other type the row's
            // text and icons are not set in this pass.
            String action_type = items.get(position).getString("type");

            if (action_type.equals("SCENARIO")) {

                holder.textView.setText(items.get(position).getString("scenario_name"));
                holder.imageViewLeft.setImageResource(R.drawable.cenas2);
                holder.imageViewLeft.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.tock_navy_blue)));
                holder.subtextView.setText("Cena");

            } else if (action_type.equals("ACTION")) {

                holder.imageViewLeft.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
                holder.textView.setText(items.get(position).getJSONObject("action").getString("label"));

                String action_type_type = items.get(position).getJSONObject("action").getString("type");
                Log.d("devlog", "typeAction: " + action_type_type);

                if (action_type_type.equals("CONTROL")) {
                    // The event text is split on '-': index 1 is the zone and index 3 the
                    // function. For example "a-TV-b-VOLUME1" gives zone TV and function VOLUME1,
                    // shown as "VOL +".
                    String[] split = items.get(position).getJSONObject("action").getString("event").split("-");
                    Log.d("devlog", "function: " + split[3]);

                    if (split[1].equals("TV")) {
                        holder.imageViewLeft.setImageResource(R.drawable.tv);

                        if (split[3].equals("VOLUME1")) {
                            holder.subtextView.setText("VOL +");
                        } else if (split[3].equals("VOLUME2")) {
                            holder.subtextView.setText("VOL -");
                        } else if (split[3].equals("CHANNEL1")) {
                            holder.subtextView.setText("CANAL +");
                        } else if (split[3].equals("CHANNEL2")) {
                            holder.subtextView.setText("CANAL -");
                        } else {
                            // Any other TV function is shown as the raw text.
                            holder.subtextView.setText(split[3]);
                        }

                    } else if (split[1].equals("AR")) {
                        holder.imageViewLeft.setImageResource(R.drawable.ar);

                        // An AR event with exactly four parts shows its function. A longer one
                        // shows part 4 as the temperature and part 6 as the fan: "a-AR-b-c-22-d-2"
                        // is shown as "22ºC Fan: 2".
                        if (split.length == 4) {
                            holder.subtextView.setText(split[3]);
                        } else {
                            holder.subtextView.setText(split[4] + "ºC Fan: " + split[6]);

                        }

                    } else if (split[1].equals("SOM")) {
                        holder.imageViewLeft.setImageResource(R.drawable.som);
                        holder.subtextView.setText(split[3]);
                    }

                } else if (action_type_type.equals("LIGHT")) {
                    // For LIGHT the event is an int: 1 shows "ligar", and any other value shows
                    // "desligar".
                    int status = items.get(position).getJSONObject("action").getInt("event");
                    holder.imageViewLeft.setImageResource(R.drawable.lamp);
                    String info = "";

                    if (status == 1) {
                        info = "ligar";
                    } else {
                        info = "desligar";
                    }

                    holder.subtextView.setText(info);
                }
                else if (action_type_type.equals("DIMMER")) {
                    // For DIMMER the raw int is shown as it is.
                    int status = items.get(position).getJSONObject("action").getInt("event");
                    holder.imageViewLeft.setImageResource(R.drawable.dimmer);
                    holder.subtextView.setText(String.valueOf(status));

                }
            }

        } catch (JSONException e) {
            // A missing key ends binding at that point, leaving the row partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's views and sends the row's clicks to an edit or a delete.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;
        private TextView subtextView;
        private ImageView imageViewLeft;
        private ImageView imageViewRight;
        /**
         * Must be a ScheduleActions, because onClick and editObject cast it to that type.
         */
        Activity activity;

        public ViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            textView = itemView.findViewById(R.id.text_center);
            subtextView = itemView.findViewById(R.id.subtext_icon);
            imageViewLeft = itemView.findViewById(R.id.action_icon);
            imageViewRight = itemView.findViewById(R.id.delete_action_scene);

            imageViewRight.setOnClickListener(this);
            imageViewLeft.setOnClickListener(this);
            // The row itself gets the listener too. Its click only closes the keyboard, since the
            // switch below has no case for it.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            ((ScheduleActions) activity).closeKeyboard(v);

            // Only the left icon and the delete icon have cases here.
            switch (v.getId()) {

                case R.id.action_icon:
                    try {
                        editObject(v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.delete_action_scene:
                    handleDelete();
                    break;
            }
        }

        /**
         * The row is removed only when "ok" is pressed. Its position is read at that moment
         * through getAdapterPosition.
         */
        private void handleDelete() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Tem certeza que deseja deletar cena?");

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onItemDismiss(getAdapterPosition());
                }
            });

            builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            builder.create().show();
        }

        /**
         * Edits the JSON object held in items itself, so no write-back is needed before the
         * adapter is refreshed.
         */
        public void editObject(View view) throws JSONException {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_fast));
            JSONObject object = items.get(getAdapterPosition());
            String type = object.getString("type");

            if (type.equals("ACTION")) {

                String action_type = object.getJSONObject("action").getString("type");

                if (action_type.equals("LIGHT")) {
                    int status = object.getJSONObject("action").getInt("event");
                    try {
                        // The event is toggled: 1 becomes 0, and any other value becomes 1.
                        object.getJSONObject("action").put("event", (status == 1) ? 0 : 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (action_type.equals("CONTROL")) {

                    String[] split = object.getJSONObject("action").getString("event").split("-");
                    // The zone is the second part of the event, as in onBindViewHolder.
                    String zone = split[1];

                    // index lets the result be applied to this row, and the TV and AR request codes
                    // tell the results apart. Zones other than TV and AR do nothing.
                    if (zone.equals("TV")) {
                        Intent intent = new Intent(this.activity.getApplicationContext(), ActionsTV.class);
                        intent.putExtra("label", object.getJSONObject("action").getString("label"));
                        intent.putExtra("index", this.getAdapterPosition());
                        this.activity.startActivityForResult(intent, ScheduleActions.EDIT_ACTION_TV);
                    } else if (zone.equals("AR")) {
                        Intent intent = new Intent(this.activity.getApplicationContext(), ActionsAR.class);
                        intent.putExtra("label", object.getJSONObject("action").getString("label"));
                        intent.putExtra("index", this.getAdapterPosition());
                        // Only the AR editor also receives the object_id.
                        intent.putExtra("object_id", object.getJSONObject("action").getString("object_id"));
                        this.activity.startActivityForResult(intent, ScheduleActions.EDIT_ACTION_AR);
                    }
                }

                if (action_type.equals("DIMMER")) {
                    int status = object.getJSONObject("action").getInt("event");
                    try {
                        // The same toggle as for LIGHT: a dimmer at 50 becomes 1, and a dimmer at
                        // 1 becomes 0.
                        object.getJSONObject("action").put("event", (status == 1) ? 0 : 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            } else if (type.equals("SCENARIO")) {

            }

            // Update List
            ((ScheduleActions) this.activity).getActionsListViewAdapter().notifyDataSetChanged();

        }
    }

    /**
     * Moves the item with adjacent swaps, so the items between shift by one. On [A,B,C] a move
     * from 0 to 2 swaps (0,1) to give [B,A,C], then (1,2) to give [B,C,A]. Returning true accepts
     * the move.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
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

    /**
     * Removes from the shared list and notifies only that position, so the other rows animate
     * rather than fully rebinding.
     */
    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
