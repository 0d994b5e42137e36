/*
 * Shows each environment name with a home icon and lets a tap make it the default. It holds the
 * list passed by MyPlaces by reference, and onItemMove and onItemDismiss edit that list and then
 * notify the RecyclerView. A tap on the row body opens a confirm dialog; on ok the name is stored
 * through MyPlaces.saveData and AppHelper.setCurrentEnvironment, then the activity finishes and
 * StartActivity starts. The casts in binding and saving assume a list of Strings and a MyPlaces
 * host.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.myPlaces;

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
import com.brasabex.aws.cognito.cognitousersample.activity.StartActivity;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

public class ViewPlacesAdapter extends RecyclerView.Adapter<ViewPlacesAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private ArrayList<?> items;
    private Activity activity;

    public ViewPlacesAdapter(Activity activity, ArrayList<?> dataSet) {
        this.activity = activity;
        items = dataSet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout must contain action_icon and delete_action_scene, because the ViewHolder
        // constructor sets click listeners on them.
        View view = activity.getLayoutInflater().inflate(R.layout.item_scene_action_list, parent, false);
        return new ViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.imageViewLeft.setImageResource(R.drawable.home);
        // The cast requires every item to be a String.
        holder.textView.setText((String)items.get(position));

    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items instead of throwing.
        try {
            return items.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves the item one step at a time so the rows between shift over instead of trading
        // places: from 0 to 2 on [A,B,C], swap(0,1) gives [B,A,C] and swap(1,2) gives [B,C,A].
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
        // The removal only changes the local list; no request is sent to the server.
        items.remove(position);
        notifyItemRemoved(position);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        private TextView textView, subtextView;
        private ImageView imageViewLeft, imageViewRight;
        Activity activity;

        public ViewHolder(View view, Activity activity) {
            super(view);

            this.activity = activity;
            textView = view.findViewById(R.id.text_center);
            subtextView = view.findViewById(R.id.subtext_icon);

            imageViewLeft = view.findViewById(R.id.action_icon);
            imageViewRight = view.findViewById(R.id.delete_action_scene);

            imageViewRight.setOnClickListener(this);
            imageViewLeft.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {

            Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_fast);

            int i = view.getId();
            // Clicks on either icon do nothing, so only a tap on the row body animates and opens
            // the default prompt.
            if (i == R.id.action_icon || i == R.id.delete_action_scene) {
            } else {
                view.startAnimation(anim);
                handleSave();
            }
        }

        /**
         * On ok, removes the row at the holder's position, which is read when the button is
         * pressed, so it reflects any moves made while the dialog was open.
         */
        private void handleDelete() {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage("Tem certeza que deseja deletar local?");

            // add the buttons
            alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onItemDismiss(getAdapterPosition());
                }
            });
            alert.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
        }

        private void handleSave(){
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage("Deseja usar esse ambiente como default?");

            // add the buttons
            alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The position is read when ok is pressed, not when the row was tapped.
                    String environment_name = (String) items.get(getAdapterPosition());
                    ((MyPlaces)activity).saveData(environment_name);
                    AppHelper.setCurrentEnvironment(environment_name);
                    // finish() only schedules this activity to close, so it can still start
                    // StartActivity on the next line.
                    activity.finish();
                    activity.startActivity(new Intent(activity,StartActivity.class));
                }
            });
            alert.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }
}
