/*
 * TV remote screen that records each button press as a named key and returns the whole sequence to
 * the screen that launched it. onClick maps each button to a key name and passes it to execute, or
 * sends the power button to handlePower. try_publish appends the key to the keys string; then the
 * button animates, the phone vibrates and the panel opacity follows state. Non-power keys are
 * dropped while state is OFF. The confirmation image returns keys and the launch index as the
 * result, which getFunction and getIndex read back.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.controls.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import org.json.JSONObject;

public class ActionsTV extends AppCompatActivity implements View.OnClickListener{


    String msg;
    String topic;
    private ProgressDialog waitDialog;
    String device_id = "123";
    String brand = "SAMSUNG";
    String device = "321";
    String subdevice = "0";
    String object_id = "abc123";
    AsyncTask<String, Void, String> result;
    Vibrator vibe;
    RelativeLayout layoutRounded;
    private RelativeLayout layoutNumbers;

    String state = "ON";
    /**
     * Every key sent since the screen opened, joined by '-'; this is what confirmation returns.
     */
    String keys = "";

    final String ONOFF = "ONOFF";
    final String TOGGLE = "TOGGLE";
    /**
     * Set to TOGGLE here, so handlePower sends POWER and leaves state ON.
     */
    String powerType = TOGGLE;
    RelativeLayout rl;
    Animation animation;
    AppHelper.HttpGetRequest getRequest;
    JSONObject codes_json;

    int index = 0;
    private String label;
    private String dataPrefsId;

    boolean vibrateEnbale = true;

    public static final String RESULT_KEY = "function";
    public static final String RESULT_INDEX = "index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions_tv);

        this.index = getIntent().getIntExtra("index",0);
        this.label = getIntent().getStringExtra("label");

        this.layoutRounded = findViewById(R.id.layout_rounded);
        this.layoutNumbers = findViewById(R.id.layout_numbers);
        this.rl = findViewById(R.id.TvRelativeLayout);

        TextView text_header_intent = findViewById(R.id.text_header_tv);
        text_header_intent.setText(this.label);
        // Fetched once here, before any press can reach vibrate.
        this.vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        ImageView confirmation_button = findViewById(R.id.tv_confirmation);
        confirmation_button.setImageResource(R.drawable.confirmation);

        confirmation_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmation();
            }
        });

        AppHelper.closeWaitDialog();

    }

    public void onBack() {
        this.finish();
    }

    @Override
    public void onClick(View v){
        // Each key name here becomes one element of the keys sequence. Both the rounded pad's ok
        // and the number pad's nOk send ENTER, and nExit sends RETURN.
        switch(v.getId()){
            case R.id.power:
                handlePower(v);
                break;
            case R.id.source:
                execute(v,"SOURCE");
                break;
            case R.id.up:
                execute(v,"UP");
                break;
            case R.id.left:
                execute(v,"LEFT");
                break;
            case R.id.right:
                execute(v,"RIGHT");
                break;
            case R.id.down:
                execute(v,"DOWN");
                break;
            case R.id.ok:
                execute(v,"ENTER");
                break;
            case R.id.ch_up:
                execute(v,"CHANNEL1");
                break;
            case R.id.ch_down:
                execute(v,"CHANNEL2");
                break;
            case R.id.ret:
                execute(v,"RETURN");
                break;
            case R.id.vol_up:
                execute(v,"VOLUME1");
                break;
            case R.id.vol_down:
                execute(v,"VOLUME2");
                break;
            case R.id.mute:
                execute(v,"MUTE");
                break;
            case R.id.number:
                // Swaps the navigation pad and the number pad without sending anything.
                if(this.layoutRounded.getVisibility()== View.VISIBLE){
                    this.layoutRounded.setVisibility(View.GONE);
                    this.layoutNumbers.setVisibility(View.VISIBLE);
                }else{
                    this.layoutRounded.setVisibility(View.VISIBLE);
                    this.layoutNumbers.setVisibility(View.GONE);
                }
                break;
            case R.id.menu:
                execute(v,"MENU");
                break;
            // Closes without a result, so the collected keys are dropped.
            case R.id.tv_return:
                this.finish();
                break;
            case R.id.n1:
                execute(v,"1");
                break;
            case R.id.n2:
                execute(v,"2");
                break;
            case R.id.n3:
                execute(v,"3");
                break;
            case R.id.n4:
                execute(v,"4");
                break;
            case R.id.n5:
                execute(v,"5");
                break;
            case R.id.n6:
                execute(v,"6");
                break;
            case R.id.n7:
                execute(v,"7");
                break;
            case R.id.n8:
                execute(v,"8");
                break;
            case R.id.n9:
                execute(v,"9");
                break;
            case R.id.n0:
                execute(v,"0");
                break;
            case R.id.nOk:
                execute(v,"ENTER");
                break;
            case R.id.nExit:
                execute(v,"RETURN");
                break;
        }
    }

    /**
     * ONOFF flips state and sends an explicit POWERON or POWEROFF. TOGGLE sends POWER and keeps
     * state ON, so the other buttons never lock.
     */
    public void handlePower(View v){

        if(powerType.equals(ONOFF)){
            state = (state.equals("OFF"))?"ON":"OFF";
            if(state.equals("ON")){
                executePower(v,"POWERON");
            }else{
                executePower(v,"POWEROFF");
            }
        }else if(powerType.equals(TOGGLE)){
            executePower(v,"POWER");
            state = "ON";
        }

    }

    /**
     * Unlike execute, this ignores state, so power still works while the panel is off.
     */
    public void executePower(View v, String key){
        this.try_publish(key);
        this.animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha_fast);
        v.startAnimation(this.animation);
        this.vibrate();
        this.updateViewTV();
    }

    /**
     * Keys pressed while OFF are neither recorded nor animated.
     */
    public void execute(View v, String key){
        if(this.state.equals("ON")){
            this.try_publish(key);
            this.animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha_fast);
            v.startAnimation(this.animation);
            this.vibrate();
            this.updateViewTV();
        }
    }

    public void updateViewTV(){
        if (this.state.equals("ON")) {
            this.setAlpha(1.0f);
        }
        else {
            this.setAlpha(0.4f);
        }
    }

    /**
     * Reads state only when one has been stored under that name; otherwise the current value
     * stays.
     */
    public void retrieveData(String _prefsId){
        SharedPreferences sharedpreferences = this.getSharedPreferences(_prefsId, Context.MODE_PRIVATE);
        if(sharedpreferences.getString("state",null)!=null){
            this.state = sharedpreferences.getString("state","OFF");
        }
    }

    public void saveData(){
        SharedPreferences sharedpreferences = this.getSharedPreferences(this.dataPrefsId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("state",this.state);
        editor.apply();
    }

    /**
     * Holds the whole TV panel at the given opacity after a 2000 ms fixed-value animation; this
     * changes only the look.
     */
    public void setAlpha(float alpha){
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setFillAfter(true);
        rl.startAnimation(alphaAnimation);
    }

    public void vibrate(){
        if(this.vibrateEnbale){
            vibe.vibrate(100);
        }
    }

    public static String getFunction(Intent result) {
        return result.getStringExtra(RESULT_KEY);
    }

    public static int getIndex(Intent result) {
        return result.getIntExtra(RESULT_INDEX,0);
    }

    /**
     * E.g. UP, UP, then ENTER gives UP-UP-ENTER; the first key goes in without a leading dash.
     */
    public void try_publish(String key){

        // pressed keys are accumulated as a '-'-separated sequence
        if(this.keys.equals("")){
            this.keys = key;
        }else{
            this.keys = this.keys + "-"+key;
        }
        Log.d("junior","key: "+key);
        Log.d("junior","msg: "+this.msg);
        Log.d("junior","topic: "+this.topic);

    }

    /**
     * Returns the key sequence with the launch index; the sequence is an empty string if nothing
     * was sent.
     */
    public void confirmation(){
        Intent in = new Intent();
        in.putExtra(RESULT_KEY,this.keys);
        in.putExtra(RESULT_INDEX,this.index);
        this.setResult(Activity.RESULT_OK,in);
        this.finish();
    }
}
