/*
 * Air-conditioner remote screen that keeps the power state, the mode (COOL or FAN), temperature,
 * swing and fan level, turns each button press into one key string, and hands the final key back
 * to the screen that launched it. onCreate loads the saved settings for the object_id from
 * SharedPreferences, paints the view and builds the first key. Each press in onClick first changes
 * the fields and the key through a handle method. Then execute animates the button, vibrates, logs
 * the key through tryPublish, repaints and saves. The confirmation image returns the current key
 * and the launch index as the activity result, which getFunction and getIndex read back.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.controls.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import org.json.JSONObject;

public class ActionsAR extends AppCompatActivity implements View.OnClickListener{

    String msg;
    String topic;
    String device_id;
    String brand;
    String device;
    String subdevice;
    String object_id;
    ImageButton imageViewPower;
    Vibrator vibe;
    Button buttonSwing;
    Button buttonModeCool;
    Button buttonModeFan;
    /**
     * Name of the SharedPreferences file that holds this unit's settings; onCreate builds it from
     * object_id with the slashes removed.
     */
    String dataPrefsId = "";
    TextView text_temp;
    ImageView imageViewAuto;
    ImageView imageViewFan1;
    ImageView imageViewFan2;
    ImageView imageViewFan3;
    private String label;

    LinearLayout layout;
    RelativeLayout layout_temp;

    /**
     * Defaults used until retrieveData finds saved settings. temp stays within 16..26, swing is 0
     * or 1, and fan runs from 0 to 3, where updateViewAr shows 0 as the auto icon.
     */
    String state = "ON";
    String mode = "COOL";
    int temp = 22;
    int swing = 0;
    int fan = 0;

    /**
     * powerType and swingType choose between these two behaviours in onClick; both start as ONOFF
     * here.
     */
    final String ONOFF = "ONOFF";
    final String TOGGLE = "TOGGLE";
    String swingType = ONOFF;
    String powerType = ONOFF;

    Animation animation;

    /**
     * Current command string. Every handle method rebuilds it, execute logs it and confirmation
     * returns it.
     */
    String key = null ;

    JSONObject codes_json;
    AppHelper.HttpGetRequest getRequest;

    AsyncTask<String, Void, String> result;

    boolean vibrateEnbale = true;
    /**
     * Taken from the launching intent and returned unchanged with the result, so the caller can
     * match the key to its request.
     */
    int index = 0;

    /**
     * Extra names written by confirmation and read by getFunction and getIndex, which keeps both
     * sides on the same names.
     */
    public static final String RESULT_KEY = "function";
    public static final String RESULT_INDEX = "index";

    /**
     * Reads the launch extras and binds the views. The saved settings must be loaded before the
     * view is painted and the key is built.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions_ar);
        this.object_id = getIntent().getStringExtra("object_id");
        this.label = getIntent().getStringExtra("label");
        this.index = getIntent().getIntExtra("index",0);

        this.imageViewPower = findViewById(R.id.power);
        this.buttonSwing = findViewById(R.id.swing);
        this.buttonModeCool = findViewById(R.id.Cool);
        this.buttonModeFan = findViewById(R.id.Fan);
        this.layout = findViewById(R.id.layout);
        this.layout_temp = findViewById(R.id.layout_temp);
        this.text_temp = findViewById(R.id.view_temp);
        this.imageViewAuto = findViewById(R.id.view_auto);
        this.imageViewFan1 = findViewById(R.id.view_fan1);
        this.imageViewFan2 = findViewById(R.id.view_fan2);
        this.imageViewFan3 = findViewById(R.id.view_fan3);

        TextView text_header_intent = findViewById(R.id.text_header_ar);
        text_header_intent.setText(this.label);

        ImageView confirmation_button = findViewById(R.id.ar_confirmation);
        confirmation_button.setImageResource(R.drawable.confirmation);

        confirmation_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmation();
            }
        });

        // A SharedPreferences name becomes a file name and can't hold a path separator, so the
        // slashes are stripped; e.g. object_id "a/b" uses the prefs file "ab".
        this.dataPrefsId = object_id.replace("/","");
        Log.d("junior","object_id: "+object_id);
        // Loading runs before updateViewAr and the key build below, so both show the saved
        // settings rather than the defaults.
        retrieveData();
        updateViewAr();
        // key format: MODE-TEMP-SWING-FAN, with 0 as the temperature in FAN mode; OFF while off
        this.key = state.equals("OFF") ? "OFF" : mode+"-"+(mode.equals("FAN") ? 0 : temp)+"-"+swing+"-"+fan;
        this.topic = "tock/"+this.device_id;

        // Dismisses AppHelper's shared wait dialog once the screen is ready.
        AppHelper.closeWaitDialog();


    }

    /**
     * Every control except power and return is ignored while state is OFF, so settings change only
     * while the unit is on. Power always reaches execute, whatever the state.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.Cool:
                if(state.equals("ON")){
                    handleModeCool();
                    execute(v);
                }
                break;
            case R.id.Fan:
                if(state.equals("ON")){
                    handleModeFan();
                    execute(v);
                }
                break;
            case R.id.ar_return:
                this.finish();
                break;
            case R.id.fan_down:
                if(state.equals("ON")){
                    handleFanDown();
                    execute(v);
                }
                break;
            case R.id.fan_up:
                if(state.equals("ON")){
                    handleFanUp();
                    execute(v);
                }
                break;
            case R.id.power:
                if(this.powerType.equals(ONOFF)){
                    handlePowerOnOff();
                }else if(this.powerType.equals(TOGGLE)){
                    handlePowerToggle();
                }
                execute(v);
                break;
            case R.id.swing:
                if(state.equals("ON")){
                    // In TOGGLE mode swing is flipped and sent, then flipped back and sent again,
                    // so two keys go out and the stored swing ends where it started. ONOFF flips
                    // it once.
                    if(this.swingType.equals(TOGGLE)){
                        this.handleSwing();
                        this.execute(v);
                        this.handleSwing();
                        this.execute(v);
                    }else if(this.swingType.equals(ONOFF)){
                        this.handleSwing();
                        this.execute(v);
                    }

                }
                break;
            case R.id.temp_down:
                if(state.equals("ON")){
                    handleTempDown();
                    execute(v);
                }
                break;
            case R.id.temp_up:
                if(state.equals("ON")){
                    handleTempUp();
                    execute(v);
                }
                break;
        }
    }

    /**
     * Shared tail of every accepted press. The vibrator is fetched here because vibrate uses the
     * field and onCreate never sets it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void execute(View view){
        this.vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        this.animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_fast);
        view.startAnimation(animation);
        this.vibrate();
        // The key is logged before the repaint and the save, so the saved settings match the key
        // just sent.
        this.tryPublish(this.key);
        this.updateViewAr();
        this.saveData();
    }

    /**
     * Flips state between ON and OFF and tints the power button blue or grey; updateViewAr dims or
     * restores the rest of the layout.
     */
    public void handlePowerOnOff(){
        if(this.state.equals("OFF")){
            this.state = "ON";
            // Turning on resends the full settings key rather than a bare ON; FAN mode puts 0 in
            // the temperature slot, as its other keys do.
            this.setKey(mode+"-"+(mode.equals("FAN") ? 0 : temp)+"-"+swing+"-"+fan);
            this.imageViewPower.setColorFilter(ContextCompat.getColor(this, R.color.tock_bright_blue));
        }else if(this.state.equals("ON")){
            this.state = "OFF";
            this.setKey("OFF");
            this.imageViewPower.setColorFilter(Color.GRAY);
        }
    }

    /**
     * Used when powerType is TOGGLE. OFF serves as the toggle command, and state is forced ON so
     * the other controls stay usable after any press.
     */
    public void handlePowerToggle(){
        this.key = "OFF";
        this.state = "ON";
    }

    /**
     * Clamps at 26. From 26 the key is rebuilt unchanged, e.g. COOL-26-0-0.
     */
    public void handleTempUp(){
        if(this.temp < 26){
            this.temp++;
        }
        this.setKey(mode+"-"+temp+"-"+swing+"-"+fan);
    }

    /**
     * Clamps at 16; e.g. at 16 in COOL with swing 0 and fan 0 the key stays COOL-16-0-0.
     */
    public void handleTempDown(){
        if(this.temp > 16){
            this.temp--;
        }
        this.setKey(mode+"-"+temp+"-"+swing+"-"+fan);
    }

    /**
     * In COOL the fan has only auto (0) and high (3), so up jumps straight to 3. In FAN it steps
     * 1, 2, 3 with 0 in the temperature slot, e.g. from fan 1 with swing 0 it gives FAN-0-0-2.
     */
    public void handleFanUp(){
        if(this.mode.equals("COOL")){
            if(this.fan < 3){
                this.fan = 3;
            }
            this.setKey(mode+"-"+temp+"-"+swing+"-"+fan);
        }else if(this.mode.equals("FAN")){
            if(this.fan < 3){
                this.fan++;
            }
            this.setKey(mode+"-"+0+"-"+swing+"-"+fan);
        }
    }

    /**
     * Mirror of handleFanUp. COOL drops straight to auto (0). FAN steps down but stops at 1, which
     * keeps FAN mode off level 0.
     */
    public void handleFanDown(){
        if(this.mode.equals("COOL")){
            if(this.fan > 0){
                this.fan = 0;
            }
            this.setKey(this.mode+"-"+this.temp+"-"+this.swing+"-"+this.fan);
        }else if(this.mode.equals("FAN")){
            if(this.fan > 1){
                this.fan--;
            }
            this.setKey(this.mode+"-"+0+"-"+this.swing+"-"+this.fan);
        }
    }

    /**
     * Toggles swing between 0 and 1, then rebuilds the key in the format of the current mode.
     */
    private void handleSwing(){
        if(this.swing == 1 ){
            this.swing = 0;
        }else{
            this.swing = 1;
        }
        if(this.mode.equals("COOL")){
            this.setKey(this.mode+"-"+this.temp+"-"+this.swing+"-"+this.fan);
        }else if(this.mode.equals("FAN")){
            this.setKey(this.mode+"-"+0+"-"+this.swing+"-"+this.fan);
        }
    }

    /**
     * COOL keeps only levels 0 and 3, so level 1 or 2 left over from FAN mode falls back to auto
     * (0) and level 3 is kept. The temperature block is brought back to full opacity.
     */
    private void handleModeCool(){
        if(this.fan > 0){
            if(this.fan < 3){
                this.fan = 0;
            }
        }
        this.mode = "COOL";
        this.setAlpha(1.0f,this.layout_temp);
        // The key carries the fan kept above (0 or 3), as the view and saved prefs do.
        this.setKey(this.mode+"-"+this.temp+"-"+this.swing+"-"+this.fan);
    }

    /**
     * FAN mode has no auto level, so fan 0 becomes 1; e.g. COOL-22-1-0 switches to FAN-0-1-1.
     */
    private void handleModeFan(){
        if(this.fan == 0){
            this.fan = 1;
        }
        this.mode = "FAN";
        this.setKey(this.mode+"-"+0+"-"+this.swing+"-"+this.fan);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Overwrites the defaults only once a state has been saved under this prefs name. The
     * fallbacks inside match the field defaults.
     */
    public void retrieveData(){
        Log.d("junior","retrieving data ...");
        SharedPreferences sharedpreferences = this.getSharedPreferences(this.dataPrefsId, Context.MODE_PRIVATE);
        if(sharedpreferences.getString("state",null)!=null){
            this.state = sharedpreferences.getString("state","OFF");
            this.fan = sharedpreferences.getInt("fan",0);
            this.temp = sharedpreferences.getInt("temp",22);
            this.swing = sharedpreferences.getInt("swing",0);
            this.mode = sharedpreferences.getString("mode","COOL");
        }
    }

    /**
     * All five fields are written in one editor, so retrieveData restores a matching set. apply
     * writes in the background.
     */
    public void saveData(){
        SharedPreferences sharedpreferences = this.getSharedPreferences(this.dataPrefsId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("state",this.state);
        editor.putString("mode",this.mode);
        editor.putInt("temp",this.temp);
        editor.putInt("swing",this.swing);
        editor.putInt("fan",this.fan);
        editor.apply();
    }

    /**
     * An animation from alpha to the same alpha, with fillAfter, holds the group at that opacity
     * once its 1000 ms run ends. It changes only the look and doesn't block clicks.
     */
    public void setAlpha(float alpha, ViewGroup layout){
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        layout.startAnimation(alphaAnimation);
    }

    /**
     * Relies on execute having set vibe first.
     */
    public void vibrate(){
        if(this.vibrateEnbale){
            vibe.vibrate(100);
        }
    }

    /**
     * Repaints everything from the fields. It dims the layout while OFF and highlights the active
     * mode button. In FAN mode it makes the temperature controls unclickable and half transparent.
     * It also sets the swing tint and the temperature text, and lights n fan bars for level n, or
     * the auto icon for 0.
     */
    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void updateViewAr() {

        if (this.state.equals("ON")) {
            this.setAlpha(1.0f, this.layout);
        }
        else if (this.state.equals("OFF")) {
            this.setAlpha(0.4f, this.layout);
        }

        if (this.mode.equals("COOL")) {
            this.buttonModeCool.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.tock_bright_blue));
            this.buttonModeFan.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));

            for (int a=0; a<this.layout_temp.getChildCount(); ++a) {
                View nextChild = layout_temp.getChildAt(a);
                nextChild.setClickable(true);
                nextChild.setAlpha(1.0f);
            }
        }
        else if (mode.equals("FAN")) {
            this.buttonModeFan.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.tock_bright_blue));
            this.buttonModeCool.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));

            for (int a=0; a<this.layout_temp.getChildCount(); ++a) {
                View nextChild = layout_temp.getChildAt(a);
                nextChild.setClickable(false);
                nextChild.setAlpha(0.5f);
            }

        }

        if(this.swing == 1){
            this.buttonSwing.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.tock_bright_blue));
        }else{
            this.buttonSwing.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
        }
        this.text_temp.setText(this.temp+" °C");

        switch (this.fan){
            case 0:
                this.imageViewAuto.setImageResource(R.drawable.auto_on);
                this.imageViewFan1.setImageResource(R.drawable.fan_off);
                this.imageViewFan2.setImageResource(R.drawable.fan_off);
                this.imageViewFan3.setImageResource(R.drawable.fan_off);
                break;
            case 1:
                this.imageViewAuto.setImageResource(R.drawable.auto_off);
                this.imageViewFan1.setImageResource(R.drawable.fan_on);
                this.imageViewFan2.setImageResource(R.drawable.fan_off);
                this.imageViewFan3.setImageResource(R.drawable.fan_off);
                break;
            case 2:
                this.imageViewAuto.setImageResource(R.drawable.auto_off);
                this.imageViewFan1.setImageResource(R.drawable.fan_on);
                this.imageViewFan2.setImageResource(R.drawable.fan_on);
                this.imageViewFan3.setImageResource(R.drawable.fan_off);
                break;
            case 3:
                this.imageViewAuto.setImageResource(R.drawable.auto_off);
                this.imageViewFan1.setImageResource(R.drawable.fan_on);
                this.imageViewFan2.setImageResource(R.drawable.fan_on);
                this.imageViewFan3.setImageResource(R.drawable.fan_on);
                break;
        }
    }

    /**
     * Static readers for the caller's result handling; getIndex gives 0 if the extra is missing.
     */
    public static String getFunction(Intent result) {
        return result.getStringExtra(RESULT_KEY);
    }

    public static int getIndex(Intent result) {
        return result.getIntExtra(RESULT_INDEX,0);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }


    /**
     * Returns the current key, which is OFF while powered off, together with the launch index.
     * Back and return close the screen without setting a result.
     */
    public void confirmation(){
        Intent in = new Intent();
        in.putExtra(RESULT_KEY,key);
        in.putExtra(RESULT_INDEX,this.index);
        this.setResult(Activity.RESULT_OK,in);
        this.finish();
    }

    public void tryPublish(String key2){
        Log.d("junior","key: "+key2);
        Log.d("junior","msg: "+msg);
        Log.d("junior","topic: "+this.topic);
    }
}
