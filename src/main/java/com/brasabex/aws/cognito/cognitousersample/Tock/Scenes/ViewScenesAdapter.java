/*
 * Lists the user's scenes with a name, an options icon and a delete icon, backed by a shared list
 * that supports drag and swipe. Tapping a row runs the scene by publishing a JSON message through
 * AppHelper on a topic built from the cached identity id. Tapping the options icon opens
 * SceneActions for a result, with the scene's actions wrapped in a "data" object. Deleting asks
 * for confirmation, shows a wait dialog and POSTs the scene's identity, environment and name with
 * Volley. The row is removed from the list only if the request succeeds.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.Scenes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.commonViews.ItemTouchHelperAdapter;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewScenesAdapter extends RecyclerView.Adapter<ViewScenesAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {



    /**
     * Request code for the SceneActions result started from the options icon.
     */
    public static final int ADD_ACTION_SCENE = 1;

    private ArrayList<Scene> items = new ArrayList<>();
    private Activity activity;

    public ViewScenesAdapter(Activity c, ArrayList<Scene> items) {
        this.activity = c;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = activity.getLayoutInflater().inflate(R.layout.item_scene_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(rowView, activity);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.imageViewLeft.setImageResource(R.drawable.options);
        holder.imageViewRight.setImageResource(R.drawable.delete);

        // Names longer than 12 characters are cut to 12 plus " ...", so "Sala de Estar Noite"
        // shows "Sala de Esta ...".
        if(items.get(position).getName().length() > 12)
            holder.textView.setText(items.get(position).getName().substring(0,12)+" ...");
        else
            holder.textView.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        try{
            return items.size();
        }catch (NullPointerException e){
            return 0;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Same adjacent-swap move as in the action list: moving 3 to 1 swaps (3,2) and then (2,1).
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

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView textView;
        private ImageView imageViewLeft;
        private ImageView imageViewRight;
        Activity activity;

        public ViewHolder(View itemView, Activity activity) {
            super(itemView);

            this.activity = activity;

            textView = itemView.findViewById(R.id.text_center);
            imageViewLeft = itemView.findViewById(R.id.image_left);
            imageViewRight = itemView.findViewById(R.id.scene_delete);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            imageViewLeft.setOnClickListener(this);
            imageViewRight.setOnClickListener(this);
        }

        /**
         * Long presses only log the name. Returning true marks the press as handled, so no click
         * follows it.
         */
        @Override
        public boolean onLongClick(View v) {

            switch (v.getId()) {

                default:
                    Log.d("click", "onLoooongClick: " + textView.getText());
                    break;
            }

            return true;
        }

        @Override
        public void onClick(View v) {

            // The alpha animation is started on whichever view the branch below picks.
            Animation alpha = AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha);
            // A tap on a row that is being removed or rebound has no position and does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Log.d("junior", "entrando na cena: " + items.get(getAdapterPosition()).getName());

            switch (v.getId()) {

                case R.id.scene_delete:
                    imageViewRight.startAnimation(alpha);
                    handleDelete();
                    break;
                case R.id.image_left:
                    imageViewLeft.startAnimation(alpha);
                    Intent intent = new Intent(activity.getApplicationContext(), SceneActions.class);
                    intent.putExtra("scenario_name", items.get(getAdapterPosition()).getName());
                    // The action list's string form is wrapped as {"data": ...} so the receiving
                    // screen gets one JSON object.
                    intent.putExtra("actions", "{ \"data\":" +items.get(getAdapterPosition()).getActions().toString()+"}");
                    intent.putExtra("index", getAdapterPosition());
                    this.activity.startActivityForResult(intent, ADD_ACTION_SCENE);
                    break;
                default:
                    // tapping the row itself runs the scene
                    v.startAnimation(alpha);
                    // JSONObject.quote escapes each value and adds its quotes, so names containing
                    // quotes still give valid JSON.
                    String identity_id = IdentityManager.getDefaultIdentityManager().getCachedUserID();
                    String data = "{ \"message_iot\":{ " +
                            "\"identity_id\":"+JSONObject.quote(identity_id)+"," +
                            "\"environment_name\":"+ JSONObject.quote(AppHelper.getCurrentEnvironment()) +"," +
                            "\"scenario_name\":"+JSONObject.quote(items.get(getAdapterPosition()).getName())+"}} ";

                    // The topic ends with the user's identity id, so each user publishes to a
                    // separate topic.
                    AppHelper.m_publish(data, "scenarios/"+identity_id);
                    Log.d("junior", data);
                    break;
            }

        }


        private void handleDelete(){
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage("Tem certeza que deseja deletar cena?");

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The wait dialog stays up until one of the Volley callbacks in postDataVolley
                    // closes it.
                    AppHelper.showWaitDialog("Deletando Cena ...", activity, Gravity.CENTER);
                    postDeletScene();
                }
            });
            builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        private void postDeletScene() {

            JSONObject json = new JSONObject();

            String user = IdentityManager.getDefaultIdentityManager().getCachedUserID();
            String env = AppHelper.getCurrentEnvironment();

            // A JSONException is only printed, and the request is still sent with whatever fields
            // were added.
            try {
                json.put("identity_id", user);
                json.put("environment_name", env);
                json.put("scenario_name", items.get(getAdapterPosition()).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = "https://api.scenes.example/dev/user/scenarios/delete";
            postDataVolley(json, url, activity);

        }

        /**
         * The scene is captured when the request is built, and its index is looked up again only
         * when the reply arrives, so moves in the meantime still remove the right scene.
         */
        public void postDataVolley(JSONObject data, String url, final Context context) {
            // The scene whose name was sent, whatever row this holder shows when the reply comes.
            final Scene deleted = items.get(getAdapterPosition());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, data,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            Log.d("junior", "response: " + response.toString() );
                            AppHelper.closeWaitDialog();
                            // The list changes only after the server confirms the delete.
                            onItemDismiss(items.indexOf(deleted));
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Log.d("junior", "response error: " + error.getMessage() );
                            // On failure the scene stays in the list and an error dialog is shown.
                            AppHelper.closeWaitDialog();
                            AppHelper.showDialogMessage("Erro",
                                    activity.getString(R.string.delete_scene_error), context);
                        }
                    });

            // The request is queued on AppHelper's queue for that context and runs asynchronously,
            // so this method returns before any reply.
            RequestQueue queue = AppHelper.getRequestQueue(context);
            queue.add(jsObjRequest);
        }

    }
}
