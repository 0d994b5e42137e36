/*
 * Shows the actions of one scene as a reorderable, deletable list, with a label and an icon and
 * subtext taken from each action's dash-separated event string. The adapter binds rows and changes
 * the shared action list on drag and swipe through the ItemTouchHelperAdapter methods. Each
 * ViewHolder handles taps: the delete icon asks for confirmation and then removes the row. The
 * action icon either flips a light on or off in place, or opens the TV or AR editor for a result,
 * passing the row index.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.Scenes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.commonViews.ItemTouchHelperAdapter;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsAR;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ActionsTV;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Action;

import java.util.ArrayList;
import java.util.Collections;

public class ViewSceneActionsAdapter extends RecyclerView.Adapter<ViewSceneActionsAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * The caller's list itself, not a copy, so reorders, removals and the light toggles in
     * editObject are visible to whoever passed it in.
     */
    private ArrayList<Action> items;
    private Activity activity;

    public ViewSceneActionsAdapter(Activity c, ArrayList<Action> items) {
        this.activity = c;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = activity.getLayoutInflater().inflate(R.layout.item_scene_action_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(rowView, activity);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.textView.setText(items.get(position).getLabel());
        holder.imageViewRight.setImageResource(R.drawable.delete);
        // Events are split on "-": for CONTROL, fragment 1 picks the device kind and fragment 3
        // the command; for LIGHT only fragment 0 is read. A CONTROL event with fewer than four
        // fragments would fail here.
        String[] event_frags = items.get(position).getEvent().split("-");

        if(this.items.get(position).getType().equals("CONTROL")) {
            if(event_frags[1].equals("TV")){

                holder.imageViewLeft.setImageResource(R.drawable.tv);

                // The four known TV codes get short labels and any other code is shown unchanged,
                // so "x-TV-y-MUTE" shows "MUTE".
                if(event_frags[3].equals("VOLUME1")){
                    holder.subtextView.setText("VOL +");
                }
                else if(event_frags[3].equals("VOLUME2")){
                    holder.subtextView.setText("VOL -");
                }
                else if(event_frags[3].equals("CHANNEL1")){
                    holder.subtextView.setText("CANAL +");
                }
                else if(event_frags[3].equals("CHANNEL2")){
                    holder.subtextView.setText("CANAL -");
                }
                else
                    holder.subtextView.setText(event_frags[3]);
            }
            else if(event_frags[1].equals("AR")){

                holder.imageViewLeft.setImageResource(R.drawable.ar);

                // A four-fragment AR event shows its command; a longer one shows fragments 4 to 6,
                // so "a-AR-b-c-22-2-1" shows "22ºC, S:2, F:1".
                if(event_frags.length == 4) {
                    holder.subtextView.setText(event_frags[3]);
                }
                else
                {
                    holder.subtextView.setText(event_frags[4] + "ºC, S:" + event_frags[5] + ", F:" + event_frags[6]);
                }
            }
            else if(event_frags[1].equals("SOM")){

                holder.imageViewLeft.setImageResource(R.drawable.som);
                holder.subtextView.setText(event_frags[3]);
            }
        }
        else if(this.items.get(position).getType().equals("LIGHT")) {

            holder.imageViewLeft.setImageResource(R.drawable.lamp);
            // Only a leading "1" counts as on; "0" or any other value shows "desligar".
            String actiontype = event_frags[0].equals("1") ? "ligar" : "desligar";
            holder.subtextView.setText(actiontype);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves the item one step at a time with adjacent swaps, which amounts to removing it and
        // reinserting it at the target. For example, from 1 to 3 swaps (1,2) and then (2,3), and
        // the old items 2 and 3 shift up to 1 and 2, which is what notifyItemMoved reports.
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
        // The list must be changed before the notify call so the RecyclerView sees one fewer item.
        items.remove(position);
        notifyItemRemoved(position);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView, subtextView;
        private ImageView imageViewLeft;
        private ImageView imageViewRight;
        Activity activity;

        public ViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            textView = itemView.findViewById(R.id.text_center);
            subtextView =  itemView.findViewById(R.id.subtext_icon);
            imageViewLeft = itemView.findViewById(R.id.action_icon);
            imageViewRight = itemView.findViewById(R.id.delete_action_scene);
            // Taps on the row outside the two icons reach onClick's default branch, which only
            // closes the keyboard.
            imageViewRight.setOnClickListener(this);
            imageViewLeft.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * The activity must be a SceneActions, because it is cast to one to close the keyboard
         * before any tap is handled.
         */
        @Override
        public void onClick(View v) {

            ((SceneActions)activity).closeKeyboard(v);

            switch (v.getId()) {

                case R.id.delete_action_scene:
                    handleDelete();
                    break;
                case R.id.action_icon:
                    editObject(v);

                    break;
                default:
                    break;
            }

        }


        private void handleDelete(){
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage("Tem certeza que deseja deletar cena?");

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The position is read when ok is tapped, not when the dialog opened, so it
                    // follows any move made in between.
                    onItemDismiss(getAdapterPosition());


                }
            });
            builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        public void editObject(View v){

            Animation alpha_fast = AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha_fast);
            v.startAnimation(alpha_fast);

            Action action =  items.get(getAdapterPosition());

            if(action.getType().equals("LIGHT")){
                // Flips the event between "0" and "1"; any value other than "0" becomes "0". A
                // full rebind then redraws the subtext through onBindViewHolder.
                action.setEvent("0".equals(action.getEvent())?"1":"0");
                notifyDataSetChanged();
            }else if(action.getType().equals("CONTROL")){

                String[] frags =  action.getEvent().split("-");

                // Only TV and AR controls open an editor; other control kinds, and DIMMER actions,
                // do nothing on tap.
                if (frags[1].equals("TV")) {
                    Intent intent = new Intent(activity.getApplicationContext(), ActionsTV.class);
                    intent.putExtra("label", items.get(getAdapterPosition()).getLabel());
                    // The row index goes along so the edited result can be matched back to its
                    // row. The TV and AR request codes keep the two results apart.
                    intent.putExtra("index", getAdapterPosition());
                    activity.startActivityForResult(intent, SceneActions.EDIT_ACTION_TV);
                }

                if (frags[1].equals("AR")) {
                    Intent intent = new Intent(activity.getApplicationContext(), ActionsAR.class);
                    intent.putExtra("label", items.get(getAdapterPosition()).getLabel());
                    intent.putExtra("index", getAdapterPosition());
                    // The AR editor also gets the action's object id, which the TV editor does
                    // not.
                    intent.putExtra("object_id", items.get(getAdapterPosition()).getObject_id());
                    activity.startActivityForResult(intent, SceneActions.EDIT_ACTION_AR);
                }
            }
            else if(action.getType().equals("DIMMER")){

            }


        }

    }
}
