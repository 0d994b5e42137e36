/*
 * Shows the user's scenes as a two-column grid and creates new ones. The scene list comes in
 * through the constructor and backs the grid adapter; dragging starts off and the lock icon
 * toggles it. The plus icon posts a create request with the placeholder name "?". Only after a
 * successful reply is an empty Scene appended locally and SceneActions started for it through the
 * host activity, so the edit result reaches the activity rather than this fragment.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.Scenes;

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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ScenesScreen extends Fragment {

    /**
     * Request code for the edit screen opened after a create. The start goes through
     * getActivity(), so the matching result arrives in the host activity's onActivityResult.
     */
    public static final int ADD_ACTION_SCENE = 1;
    /**
     * Starts false, so scenes cannot be dragged until the lock icon is tapped.
     */
    private boolean dragEnableValue = false;
    private ImageView dragEnableImage;
    private ImageView plus;
    private DrawerLayout mDrawer;

    /* SCENES */
    ArrayList<Scene> scenes;
    public ViewScenesAdapter scenesListViewAdapter;

    private RecyclerView scenesRecyclerView;
    public AppHelper.SimpleItemTouchHelperCallback scenesItemTouchHelperCallback;

    /**
     * Leaves scenes null, and onCreateView builds the adapter from scenes, so only the
     * two-argument constructor sets up what the view needs.
     */
    public ScenesScreen() {
    }

    /**
     * The list is kept by reference, so a scene added here also appears in the caller's list.
     */
    public ScenesScreen(ArrayList<Scene> scenes,DrawerLayout mDrawer) {
        this.scenes = scenes;
        this.mDrawer = mDrawer;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scenes_screen, container, false);

        // The lock icon toggles whether scenes can be dragged.
        dragEnableImage = view.findViewById(R.id.scenes_secure);
        dragEnableImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDragEnable();
            }
        });

        plus = view.findViewById(R.id.scenes_plus);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createScene();
            }
        });

        plus.setImageResource(R.drawable.plus);

        scenesRecyclerView = view.findViewById(R.id.list);
        scenesListViewAdapter = setupViewAdapter(scenesRecyclerView, scenes, 2);
        scenesItemTouchHelperCallback = setupTouchHelper(scenesRecyclerView, scenesListViewAdapter);
        // Copies the starting drag state, false, into the newly built callback.
        scenesItemTouchHelperCallback.setDragEnableValue(getDragEnableValue());

        return view;
    }

    /**
     * "?" is the name of a never-named scene; SceneActions shows it as an empty field.
     */
    private void createScene() {
        AppHelper.showWaitDialog("Criando Cena ...",getContext(),Gravity.CENTER);
        postScenarioCreate("?");
    }

    /**
     * The create body carries only the user id, the current environment and the name; actions are
     * added later through the edit screen's update request.
     */
    public void postScenarioCreate(String scenario_name) {
        JSONObject postData = new JSONObject();
        String identity_id = IdentityManager.getDefaultIdentityManager().getCachedUserID();
        String environment_name = AppHelper.getCurrentEnvironment();
        try {
            postData.put("identity_id",identity_id);
            postData.put("environment_name",environment_name);
            postData.put("scenario_name",scenario_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://scenes-api.example/dev/user/scenarios/create";
        postDataVolley(postData, url, this.getActivity());

    }



    /**
     * The wait dialog is closed first on both outcomes. The local list changes only on success, so
     * a failed create leaves the grid as it was.
     */
    public void postDataVolley(JSONObject postData, String url, final Context context){
        RequestQueue queue = AppHelper.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("tock","response: "+response.toString());

                        AppHelper.closeWaitDialog();
                        // Left before the reply: the scene is on the server, and the next main
                        // screen loads it from there.
                        if (getActivity() == null) {
                            return;
                        }
                        // The new scene goes to the end, so its index is the old size. With 3
                        // scenes it lands at index 3, which is sent as "index" so the edit result
                        // can point back at it.
                        int size = scenes.size();

                        scenes.add(size, new Scene("?", new JSONArray()));
                        scenesListViewAdapter.notifyDataSetChanged();

                        Intent new_intent = new Intent(getActivity().getApplicationContext(),SceneActions.class);
                        new_intent.putExtra("scenario_name",scenes.get(size).getName());
                        // An empty JSONArray prints as [], so the edit screen receives { "data":[]
                        // } and starts with no actions.
                        String actions = "{ \"data\":" + scenes.get(size).getActions().toString() + "}";

                        new_intent.putExtra("actions",actions);

                        new_intent.putExtra("index", size);

                        // Started from the activity, not the fragment, so the ADD_ACTION_SCENE
                        // result comes back to the activity.
                        getActivity().startActivityForResult(new_intent,ADD_ACTION_SCENE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("tock","response error: " + error.getMessage());
                AppHelper.closeWaitDialog();
                // getString needs the fragment still attached; a screen already left shows nothing.
                if (getActivity() == null) {
                    return;
                }
                AppHelper.showDialogMessage("Erro",getString(R.string.create_scene_error), context);
            }
        });
        queue.add(request);
    }

    /* configurar adapter para atualizar views */
    private ViewScenesAdapter setupViewAdapter(RecyclerView view, ArrayList<?> ls ,int num){
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        view.setLayoutManager(new GridLayoutManager(getActivity(), num));
        ViewScenesAdapter listViewAdapter = new ViewScenesAdapter(getActivity(), (ArrayList)ls);
        view.setAdapter(listViewAdapter);
        return listViewAdapter;
    }

    /* Utiliza um Item Touch Helper para fazer o Drag & Drop */
    private AppHelper.SimpleItemTouchHelperCallback setupTouchHelper(RecyclerView view, ViewScenesAdapter adapter) {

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
     * otherwise the icon switches to ic_partial_secure and dragging goes on. The new value is then
     * pushed to the callback.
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

    public void updateDragable(){

        // Needs scenesItemTouchHelperCallback, which is set in onCreateView.
        this.scenesItemTouchHelperCallback.setDragEnableValue(getDragEnableValue());

    }

}
