/*
 * Lists the signed-in user's environments in a one-column grid and lets the user add one by name.
 * onCreate wires the back and plus buttons, loads the stored email, then sends a GET; its JSON
 * reply fills environmentList and only then builds the adapter and touch helper through setupView.
 * The plus button opens a text dialog whose name is kept in m_Text, posted with the email and
 * identity id, and appended to the same list once the POST succeeds. environmentList is shared
 * with ViewPlacesAdapter, which reorders, removes and picks entries from it; the picked one is
 * stored through saveData.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.myPlaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlaces extends AppCompatActivity {

    private ImageView plus;

    /**
     * Holds the last name typed in the create dialog; the POST success branch appends this field
     * rather than anything from the response, so it must not change between the click and the
     * reply.
     */
    String m_Text;

    private ImageView my_return;

    private RecyclerView placesRecyclerView;

    public ViewPlacesAdapter placesListViewAdapter;

    public AppHelper.SimpleItemTouchHelperCallback actionsItemTouchHelperCallback;

    /**
     * The same list object is handed to the adapter, so appends here and moves or removals there
     * act on one list; each change must be followed by a notify call on the adapter.
     */
    ArrayList <String> environmentList = new ArrayList<>();

    /**
     * Request codes captured by the listeners in requestJsonVolley to pick the success branch;
     * they serve as switch case labels, so they must stay constant.
     */
    final int RESULT_GET_ENVIRONMENT = 1;
    final int RESULT_CREATE_ENVIRONMENT = 2;

    final String localPref = "environment";
    String environment;
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_places);

        // return (top left) button logic
        my_return = findViewById(R.id.places_return);
        my_return.setImageResource(R.drawable.left);
        my_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // plus (top right) button logic
        plus = findViewById(R.id.places_plus);
        plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                createEnvironment();
            }
        });
        plus.setImageResource(R.drawable.plus);

        // Must run before any create request, because postCreateEnvironment reads the email field;
        // the GET uses only the identity id.
        retrieveDataUser();

        // Getting all environments from user
        getEnvironments();

        // The RecyclerView is looked up after the GET is queued; Volley delivers responses on the
        // main thread, so setupView cannot run before onCreate returns and finds this field set.
        placesRecyclerView = findViewById(R.id.list_places);
    }

    private void createEnvironment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Novo Local");

        // Set up the input
        final EditText input = new EditText(this);
        // Plain text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Criar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Text is read at click time; an empty name is posted as is.
                m_Text = input.getText().toString();
                // This wait dialog is closed by either the success or the error listener in
                // requestJsonVolley.
                AppHelper.showWaitDialog("Criando Local", getActivity(), Gravity.CENTER);
                postCreateEnvironment(m_Text);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Builds the body {"data":{"email","identity_id","environment_name"}}; the parameter shadows
     * the environment field. On a JSONException the trace is printed and the request still goes
     * out with whatever fields were put before the failure.
     */
    public void postCreateEnvironment(String environment){
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        String identity_id = AppHelper.getUserIendtityId();

        try {
            jsonObject.put("email",email);
            jsonObject.put("identity_id",identity_id);
            jsonObject.put("environment_name",environment);

            jsonBody.put("data",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestJsonVolley(Request.Method.POST,jsonBody,
                "https://api.myplaces.example/dev/user/environments2",
                this,RESULT_CREATE_ENVIRONMENT);

    }

    public void getEnvironments(){
        String url="https://api.myplaces.example/dev/user/environments2";
        // The identity id is appended without URL encoding as the "identity" query parameter.
        url += "?identity="+ AppHelper.getUserIendtityId();

        // A GET with an empty JSON body; the only input is the query string.
        requestJsonVolley(Request.Method.GET,new JSONObject(),url,this,RESULT_GET_ENVIRONMENT);
    }

    /**
     * RESULT selects how a successful response is handled: RESULT_GET_ENVIRONMENT fills the list
     * and builds the view, and RESULT_CREATE_ENVIRONMENT appends the newly created name. Any error closes the wait dialog and shows an error
     * message on context.
     */
    public void requestJsonVolley(int method,JSONObject jsonBody,String url,final Context context,final int RESULT){

        // Request a JSON response from the provided URL.
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (method, url,jsonBody, new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("MyPlaces", "response: "+response.toString());
                        AppHelper.closeWaitDialog();

                        switch (RESULT){
                            case RESULT_GET_ENVIRONMENT:
                                try {
                                    // Expects {"environments":[{"evironment_name":...},...]}. A
                                    // JSON null reads back as the string "null" and is skipped, so
                                    // [{"evironment_name":"Casa"},{"evironment_name":null}] adds
                                    // only "Casa". A missing key throws, leaving earlier names in
                                    // the list but skipping setupView.
                                    JSONArray jsonArray = response.getJSONArray("environments");
                                    for(int i=0;i<jsonArray.length();i++){
                                        String evironment_name = jsonArray.getJSONObject(i).getString("evironment_name");
                                        if(!evironment_name.equals("null")){
                                            environmentList.add(evironment_name);
                                        }
                                    }
                                    // Builds a new adapter and touch helper on each successful
                                    // GET; onCreate issues only one.
                                    setupView();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case RESULT_CREATE_ENVIRONMENT:
                                AppHelper.closeWaitDialog();
                                  // placesListViewAdapter is null until a GET succeeds, so the
                                  // list is built here when the first GET failed.
                                  environmentList.add(m_Text);
                                  if (placesListViewAdapter == null) {
                                      setupView();
                                  }
                                  placesListViewAdapter.notifyDataSetChanged();
                                break;

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("MyPlaces", "response error: " + error.getMessage());
                        AppHelper.closeWaitDialog();
                        // The error dialog is shown on the context passed in, which here is this
                        // activity.
                        AppHelper.showDialogMessage("Erro",getString(R.string.edit_scene_error),context);

                    }
                });

        // Add the request to the RequestQueue.
        AppHelper.getRequestQueue(context).add(jsonRequest);
    }

    /**
     * Only RESULT_CREATE_ENVIRONMENT is acted on; any other result is only logged.
     */
    public void requestStringVolley(int method,JSONObject jsonBody,String url,final int RESULT){
       final StringRequest strRequest = new StringRequest(method,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("MyPlaces", "response: "+response);

                        switch (RESULT){

                            case RESULT_CREATE_ENVIRONMENT:
                                AppHelper.closeWaitDialog();
                                environmentList.add(m_Text);
                                // Assumes setupView has already run; placesListViewAdapter is
                                // dereferenced directly.
                                placesListViewAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("MyPlaces", "Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        RequestQueue queue = AppHelper.getRequestQueue(this);
        queue.add(strRequest);
    }

    public void retrieveDataUser(){
        Log.d("MyPlaces", "retrieving data ...");
        // Reads the same "user" preferences file that saveData writes; a missing email falls back
        // to the literal "email".
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);

        // email is saved at sign-in, so it is loaded whether or not a default environment has
        // been saved.
        email = prefs.getString("email", "email");
        Log.d("MyPlaces", "email: "+email);
    }

    /**
     * Writes the default environment that the main screen loads on the next start.
     */
    public void saveData(String environment){
        // Stores the choice under "environment_name" in the "user" file, next to the email read by
        // retrieveDataUser.
        SharedPreferences preferences = getSharedPreferences("user",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("environment_name",environment);
        editor.apply();
        editor.commit();
    }

    /**
     * Requires placesRecyclerView to be set; drag is turned on so rows can be reordered by touch.
     */
    public void setupView() {
        placesListViewAdapter = setupViewAdapter(placesRecyclerView, environmentList, 1);
        actionsItemTouchHelperCallback = setupTouchHelper(placesRecyclerView, placesListViewAdapter);

        actionsItemTouchHelperCallback.setDragEnableValue(true);
    }

    /**
     * With columns = 1 the GridLayoutManager lays out a single vertical column. The adapter keeps
     * a reference to dataSet rather than a copy, which is why list edits in this activity show up
     * after notify.
     */
    private ViewPlacesAdapter setupViewAdapter(RecyclerView recyclerView, ArrayList<?> dataSet, int columns) {
        recyclerView.setHasFixedSize(true);

        // prevent users to manually scroll RecyclerView, only items moving
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));

        ViewPlacesAdapter adapter = new ViewPlacesAdapter(this, dataSet);
        recyclerView.setAdapter(adapter);

        return adapter;
    }

    /**
     * The callback receives the adapter, which implements ItemTouchHelperAdapter through
     * onItemMove and onItemDismiss; attaching the helper makes touch gestures on the list go
     * through this callback.
     */
    private AppHelper.SimpleItemTouchHelperCallback setupTouchHelper(RecyclerView recyclerView, ViewPlacesAdapter adapter) {
        AppHelper.SimpleItemTouchHelperCallback callback = new AppHelper.SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        return callback;
    }

    /**
     * Gives the anonymous dialog listeners a handle to this activity for showWaitDialog.
     */
    public Activity getActivity(){ return this;}
}
