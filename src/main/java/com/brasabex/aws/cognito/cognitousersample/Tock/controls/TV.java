/*
 * Turns this screen into a TV remote. Each button maps to a fixed key such as "VOLUME1" or "5",
 * which is looked up in a JSON code table fetched over HTTP in onCreate and published to
 * "tock/<device_id>" through AppHelper.m_publish. Only the power state is kept, in
 * SharedPreferences named after object_id without slashes; it is loaded before the first render
 * and saved after each power press. Keys other than power are sent only while state is "ON", and
 * the whole remote is dimmed otherwise. Presses made before the fetch finishes find an empty table
 * and send nothing.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.controls;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TV extends AppCompatActivity implements View.OnClickListener{

    /**
     * Starts as "ON" and is replaced in retrieveData when a saved value exists.
     */
    String state = "ON";
    private String dataPrefsId;
    RelativeLayout layoutRounded, rl;
    private RelativeLayout layoutNumbers;
    Vibrator vibe;
    String topic, device, subdevice, brand, object_id;
    String device_id;
    Animation animation;
    private ProgressDialog waitDialog;

    final String ONOFF = "ONOFF";
    final String TOGGLE = "TOGGLE";
    /**
     * Overwritten in onCreate by the power_type extra; handlePower acts only on ONOFF or TOGGLE.
     */
    String powerType = TOGGLE;
    private String label;


    AppHelper.HttpGetRequest getRequest;
    AsyncTask<String, Void, String> result;
    JSONObject codes_json = new JSONObject();
    String key, msg;
    boolean vibrateEnbale = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        device_id = getIntent().getStringExtra("device_id");
        brand = getIntent().getStringExtra("brand");
        device = getIntent().getStringExtra("device");
        subdevice = getIntent().getStringExtra("subdevice");
        object_id = getIntent().getStringExtra("object_id");
        powerType = getIntent().getStringExtra("power_type");
        label = getIntent().getStringExtra("label");


        layoutRounded = findViewById(R.id.layout_rounded);
        layoutNumbers = findViewById(R.id.layout_numbers);
        rl = findViewById(R.id.TvRelativeLayout);

        TextView text_header = findViewById(R.id.text_header_tv);
        text_header.setText(label);

        // Looked up once here, so vibrate can use it on any later press.
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // object_id must be present; retrieveData and saveData both open the prefs file by this
        // name, e.g. "a/b" becomes "ab".
        dataPrefsId = object_id.replace("/", "");
        retrieveData(dataPrefsId);
        updateViewTV();
        // All keys go to this topic, e.g. device_id "abc" gives "tock/abc".
        topic = "tock/" + device_id;

        String accesToken = AppHelper.getAccesToken();
        getRequest = new AppHelper.HttpGetRequest("GET", accesToken, "") {
            // Read when the fetch ends, so onCreate never waits for the network. A parse failure
            // is only printed, and codes_json stays empty.
            @Override
            protected void onPostExecute(String body) {
                try {
                    codes_json = new JSONObject(body);
                    Log.d("tock", codes_json.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and a parse failure, so the wait dialog always closes.
                AppHelper.closeWaitDialog();
            }
        };

        // The response maps key names such as "MUTE" or "POWERON" to the messages that try_publish
        // sends.
        String request = "https://ir-codes.example/dev/ir/codes?brand=" + brand + "&device=" + device + "&subdevice=" + subdevice;
        result = getRequest.execute(request);
    }


    /**
     * Ends the activity, as the tv_return button does.
     */
    public void onBack() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Return, power and the number toggle work in any state; every other key goes through
        // execute, which drops it unless state is "ON".
        switch (view.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.power:
                handlePower(view);
                break;
            case R.id.number:
                // Switches between the round navigation pad and the number pad; after each press
                // exactly one of the two is visible.
                if (layoutRounded.getVisibility() == View.VISIBLE) {
                    layoutRounded.setVisibility(View.GONE);
                    layoutNumbers.setVisibility(View.VISIBLE);
                } else {
                    layoutRounded.setVisibility(View.VISIBLE);
                    layoutNumbers.setVisibility(View.GONE);
                }
                break;
            case R.id.source:
                execute(view,"SOURCE");
                break;
            // nExit and ret both send RETURN, and nOk and ok both send ENTER, so the two pads
            // share these codes.
            case R.id.nExit:
                execute(view,"RETURN");
                break;
            case R.id.menu:
                execute(view,"MENU");
                break;
            case R.id.nOk:
                execute(view,"ENTER");
                break;
            case R.id.up:
                execute(view,"UP");
                break;
            case R.id.left:
                execute(view,"LEFT");
                break;
            case R.id.ok:
                execute(view,"ENTER");
                break;
            case R.id.right:
                execute(view,"RIGHT");
                break;
            case R.id.down:
                execute(view,"DOWN");
                break;
            case R.id.ret:
                execute(view,"RETURN");
                break;
            // Channel and volume use the code-table keys ending in 1 for up and 2 for down.
            case R.id.ch_up:
                execute(view,"CHANNEL1");
                break;
            case R.id.ch_down:
                execute(view,"CHANNEL2");
                break;
            case R.id.mute:
                execute(view,"MUTE");
                break;
            case R.id.vol_up:
                execute(view,"VOLUME1");
                break;
            case R.id.vol_down:
                execute(view,"VOLUME2");
                break;
            case R.id.n1:
                execute(view,"1");
                break;
            case R.id.n2:
                execute(view,"2");
                break;
            case R.id.n3:
                execute(view,"3");
                break;
            case R.id.n4:
                execute(view,"4");
                break;
            case R.id.n5:
                execute(view,"5");
                break;
            case R.id.n6:
                execute(view,"6");
                break;
            case R.id.n7:
                execute(view,"7");
                break;
            case R.id.n8:
                execute(view,"8");
                break;
            case R.id.n9:
                execute(view,"9");
                break;
            case R.id.n0:
                execute(view,"0");
                break;
        }
    }
    public void handlePower(View view){
        if(powerType.equals(ONOFF)){
            // Any state other than "OFF" counts as on, so the press turns it off. OFF to ON sends
            // POWERON, and ON to OFF sends POWEROFF.
            state = state.equals("OFF") ? "ON" : "OFF";
            if(state.equals("ON"))
                executePower(view,"POWERON");
            else
                executePower(view,"POWEROFF");
        }
        else if(powerType.equals(TOGGLE)){
            // A single POWER code is sent and state is kept "ON", so the other keys stay active.
            executePower(view, "POWER");
            state = "ON";
        }
        // Saved on every power press; with an unknown powerType nothing is sent and the unchanged
        // state is saved.
        saveData();
    }
    /**
     * Unlike execute, this runs in any state, since power must still work while the remote is off.
     */
    public void executePower(View view, String keyCode){
        try_publish(keyCode);
        animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_fast);
        view.startAnimation(animation);
        vibrate();
        updateViewTV();
    }

    public void execute(View view, String key){
        if (state.equals("ON")) {
            try_publish(key);
            animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_fast);
            view.startAnimation(animation);
            vibrate();
            updateViewTV();
        }
    }
    public void updateViewTV(){
        if (state.equals("ON")) {
            setAlpha(1);
        } else {
            setAlpha(0.4f);
        }
    }
    /**
     * Receives the prefs file name, not the raw object id; state is read only when an entry
     * exists.
     */
    public void retrieveData(String object_id) {
        String value;
        SharedPreferences prefs = getSharedPreferences(object_id, MODE_PRIVATE);
        value = prefs.getString("state", null);
        if (value != null) {
            state = prefs.getString("state", "OFF");
        }
    }

    public void saveData() {
        SharedPreferences.Editor prefs = getSharedPreferences(dataPrefsId, MODE_PRIVATE).edit();
        prefs.putString("state", state);
        prefs.apply();
    }


    /**
     * Equal start and end alpha make the remote jump straight to f, and fillAfter keeps it drawn
     * that way.
     */
    public void setAlpha(float f) {
        AlphaAnimation alpha = new AlphaAnimation(f, f);// start alpha, end alpha
        alpha.setDuration(2000);
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        rl.startAnimation(alpha);
    }

    public void vibrate() {
        if (vibrateEnbale)
            vibe.vibrate(100);
    }

    /**
     * getString throws JSONException when the key has no entry, as before the fetch fills the
     * table; then nothing is published and only the logs run.
     */
    public void try_publish(String ir_request_string) {
        String msg = null;
        try {
            msg = codes_json.getString(ir_request_string);
            AppHelper.m_publish(msg, topic);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("tock", "JSONException: " + e);
        }
        Log.d("tock", "key: " + ir_request_string);
        Log.d("tock", "msg: " + msg);
        Log.d("tock", "topic: " + topic);


    }
}
