/*
 * Turns this screen into an air-conditioner remote. A press changes the in-memory power, mode,
 * temperature, swing and fan values, and a handler builds a key string from them. execute then
 * looks that key up in a JSON code table fetched over HTTP in onCreate and publishes the matching
 * message to "tock/<device_id>" through AppHelper.m_publish. The values are loaded from
 * SharedPreferences before the first render and saved after each sent press. Until the fetch
 * finishes, codes_json is empty, so a press updates the view but publishes nothing.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.controls;

import android.annotation.SuppressLint;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AR extends AppCompatActivity implements View.OnClickListener{

    Button buttonSwing, buttonModeCool, buttonModeFan;
    ImageView imageViewFan1, imageViewFan2, imageViewFan3, imageViewAuto;
    TextView text_temp;
    ImageButton imageViewPower;
    RelativeLayout layout_temp;
    /**
     * state is "ON" or "OFF" and mode is "COOL" or "FAN", both compared with equals; swing is 0 or
     * 1; fan is 0 to 3, where 0 is shown as auto.
     */
    String mode;
    String state;
    /**
     * Name of the SharedPreferences file; onCreate sets it to object_id with every '/' removed,
     * e.g. "a/b/c" becomes "abc".
     */
    String dataPrefsId = "";
    int temp;
    int swing;
    int fan;
    String topic, device, subdevice, brand, object_id;
    String device_id;
    Vibrator vibe;
    LinearLayout layout;
    Animation animation;

    /**
     * Expected values of the power_type and swing_type extras, which replace the defaults below in
     * onCreate.
     */
    final String ONOFF = "ONOFF";
    final String TOGGLE = "TOGGLE";
    String swingType = ONOFF;
    String powerType = ONOFF;
    private String label;

    AppHelper.HttpGetRequest getRequest;
    AsyncTask<String, Void, String> result;
    JSONObject codes_json = new JSONObject();
    /**
     * Last command key set by a handler; execute publishes whatever it holds, and it is null until
     * a handler has run.
     */
    String key = null, msg = null;
    boolean vibrateEnbale = true;

    /**
     * Defaults kept when no saved state exists: on, COOL, 22 °C, swing off, fan 0 (auto).
     */
    public AR() {
        dataPrefsId = "";
        state = "ON";
        mode = "COOL";
        temp = 22;
        swing = 0;
        fan = 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);

        device_id = getIntent().getStringExtra("device_id");
        brand = getIntent().getStringExtra("brand");
        device = getIntent().getStringExtra("device");
        subdevice = getIntent().getStringExtra("subdevice");
        object_id = getIntent().getStringExtra("object_id");
        powerType = getIntent().getStringExtra("power_type");
        swingType = getIntent().getStringExtra("swing_type");
        label = getIntent().getStringExtra("label");


        imageViewPower = findViewById(R.id.power);
        buttonSwing = findViewById(R.id.swing);
        buttonModeCool = findViewById(R.id.Cool);
        buttonModeFan = findViewById(R.id.Fan);
        layout = findViewById(R.id.layout);
        layout_temp = findViewById(R.id.layout_temp);
        text_temp = findViewById(R.id.view_temp);
        imageViewAuto = findViewById(R.id.view_auto);
        imageViewFan1 = findViewById(R.id.view_fan1);
        imageViewFan2 = findViewById(R.id.view_fan2);
        imageViewFan3 = findViewById(R.id.view_fan3);


        TextView text_header = findViewById(R.id.text_header_ar);
        text_header.setText(label);

        // object_id must be present, and this name must be set before retrieveData opens the prefs
        // file and updateViewAr draws the loaded values.
        dataPrefsId = object_id.replace("/", "");
        Log.d("tock", "object_id: "+ object_id);

        retrieveData();
        updateViewAr();
        // Every publish goes to this topic, e.g. device_id "abc" gives "tock/abc".
        topic = "tock/" + device_id;

        String accesToken = AppHelper.getAccesToken();
        getRequest = new AppHelper.HttpGetRequest("GET", accesToken, "") {
            // The code table is read when the fetch ends, on the UI thread, so onCreate never
            // waits for the network. If the parse fails, the exception is only printed and
            // codes_json stays empty, so keys send nothing.
            @Override
            protected void onPostExecute(String body) {
                try {
                    codes_json = new JSONObject(body);
                    Log.d("mqtt", codes_json.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both a successful parse and a failed one, so the wait dialog is
                // closed either way.
                AppHelper.closeWaitDialog();
            }
        };

        // The returned JSON maps key strings such as "COOL-22-0-0" or "OFF" to the messages that
        // tryPublish sends.
        String request = "https://ir-codes.example/dev/ir/codes?brand=" + brand + "&device=" + device + "&subdevice=" + subdevice;
        // Starts the fetch in the background and returns at once.
        result = getRequest.execute(request);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        // Power works in any state; every other control is ignored while state is not "ON", so
        // nothing is sent, redrawn or saved.
        switch (view.getId()) {
            case R.id.ar_return:
                finish();
                break;
            case R.id.power:
                // If powerType is neither value, no handler runs and execute sends the key left by
                // the previous press.
                if (powerType.equals(ONOFF))
                    handlePowerOnOff();
                else if (powerType.equals(TOGGLE))
                    handlePowerToggle();
                execute(view);
                break;
            case R.id.temp_up:
                if (state.equals("ON")) {
                    handleTempUp();
                    execute(view);
                }
                break;
            case R.id.temp_down:
                if (state.equals("ON")) {
                    handleTempDown();
                    execute(view);
                }
                break;
            case R.id.fan_up:
                if (state.equals("ON")) {
                    handleFanUp();
                    execute(view);
                }
                break;
            case R.id.fan_down:
                if (state.equals("ON")) {
                    handleFanDown();
                    execute(view);
                }
                break;
            case R.id.swing:
                if (state.equals("ON")) {
                    // TOGGLE flips swing twice and sends both keys, so the saved swing ends where
                    // it began. E.g. COOL, 22, swing 0, fan 0 sends "COOL-22-1-0" then
                    // "COOL-22-0-0".
                    if (swingType.equals(TOGGLE)) {
                        handleSwing();
                        execute(view);
                        handleSwing();
                        execute(view);
                    } else if (swingType.equals(ONOFF)) {
                        handleSwing();
                        execute(view);
                    }
                }

                break;
            case R.id.Cool:
                if (state.equals("ON")) {
                    handleModeCool();
                    execute(view);
                }
                break;
            case R.id.Fan:
                if (state.equals("ON")) {
                    handleModeFan();
                    execute(view);
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void execute(View view) {
        // vibrate dereferences vibe, so it is looked up here before that call on every press.
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_fast);
        view.startAnimation(animation);
        vibrate();
        // Order matters: the handler's key is published first, then the view redraws from the new
        // fields, then they are saved. A failed lookup still lets the view and prefs update.
        tryPublish(key);
        updateViewAr();
        saveData();
    }

    // power on/off
    public void handlePowerOnOff() {
        // Turning on sends the whole current setting again, e.g. COOL, 24 °C, swing 1, fan 3 gives
        // "COOL-24-1-3"; turning off sends the plain key "OFF".
        if (state.equals("OFF")) {
            state = "ON";
            // FAN mode puts 0 in the temperature slot, as its other keys do.
            setKey(mode + "-" + (mode.equals("FAN") ? 0 : temp) + "-" + swing + "-" + fan);
            imageViewPower.setColorFilter(ContextCompat.getColor(this, R.color.tock_bright_blue));
        } else if (state.equals("ON")) {
            state = "OFF";
            setKey("OFF");
            imageViewPower.setColorFilter(Color.GRAY);
        }
    }

    // power toggle
    public void handlePowerToggle() {
        // With a single toggle code, the key is always "OFF" and state is kept "ON", so the other
        // controls stay active after any number of presses.
        key = "OFF";
        state = "ON";
    }

    // temperature up
    public void handleTempUp() {
        // Temperature stays within 16 to 26; a press at the limit sends the same key again, e.g.
        // "COOL-26-0-0".
        if (temp < 26) {
            temp++;
        }
        setKey(mode + "-" + temp + "-" + swing + "-" + fan);
    }

    // temperature down
    public void handleTempDown() {
        if (temp > 16) {
            temp--;
        }
        setKey(mode + "-" + temp + "-" + swing + "-" + fan);
    }

    // fan up
    public void handleFanUp() {
        // In COOL the fan only jumps between auto (0) and 3, so any value below 3 becomes 3. In
        // FAN it steps 1, 2, 3 and holds at 3.
        if (mode.equals("COOL")) {
            if (fan < 3) {
                fan = 3;
            }
            setKey(mode + "-" + temp + "-" + swing + "-" + fan);
        } else if (mode.equals("FAN")) {
            if (fan < 3) {
                fan++;
            }
            setKey(mode + "-0-" + swing + "-" + fan);
        }
    }

    // fan down
    public void handleFanDown() {
        // In COOL any value above 0 falls to auto (0).
        if (mode.equals("COOL")) {
            if (fan > 0) {
                fan = 0;
            }
            setKey(mode + "-" + temp + "-" + swing + "-" + fan);
        } else if (mode.equals("FAN")) {
            // In FAN the fan steps down but never below 1, so FAN mode never reaches auto.
            if (fan > 1) {
                fan--;
            }
            setKey(mode + "-0-" + swing + "-" + fan);
        }
    }

    // press swing
    private void handleSwing() {

        // Flips 0 and 1; any other stored value becomes 1.
        swing = swing == 1 ? 0 : 1;
        // send command
        if (mode.equals("COOL")) {
            setKey(mode + "-" + temp + "-" + swing + "-" + fan);
        } else if (mode.equals("FAN")) {
            setKey(mode + "-0-" + swing + "-" + fan);
        }
    }

    // switch mode to cool
    private void handleModeCool() {
        // reset fan value when switching to COOL mode
        if (fan > 0 && fan < 3) {
            // Only speeds 1 and 2 are reset: FAN at speed 2 becomes COOL with fan 0 (auto), while
            // speed 3 stays 3.
            fan = 0;
        }
        mode = "COOL";
        // Restores full opacity of the temperature panel; updateViewAr later also resets its
        // children's clickability and alpha.
        setAlpha(1, layout_temp);
        // The key carries the fan kept above (0 or 3), as the view and saved prefs do.
        setKey(mode + "-" + temp + "-" + swing + "-" + fan);
    }

    // switch mode to fan
    private void handleModeFan() {
        // Auto (0) becomes speed 1, and speeds 1 to 3 are kept, so FAN mode keeps fan within 1 to
        // 3.
        if (fan == 0) {
            fan = 1;
        }
        mode = "FAN";
        setKey(mode + "-0" + "-" + swing + "-" + fan);
    }

    public void setKey(String code) {
        key = code;
    }

    public String getKey() {
        return key;
    }

    /**
     * The "state" entry works as a marker: only when it exists are all five values loaded, and
     * otherwise the constructor defaults stay. The fallbacks inside apply only to an entry that is
     * absent on its own.
     */
    public void retrieveData() {
        String value;
        Log.d("tock", "retrieving data ...");
        SharedPreferences prefs = getSharedPreferences(dataPrefsId, MODE_PRIVATE);
        value = prefs.getString("state", null);
        if (value != null) {
            state = prefs.getString("state", "OFF");
            fan = prefs.getInt("fan", 0);
            temp = prefs.getInt("temp", 22);
            swing = prefs.getInt("swing", 0);
            mode = prefs.getString("mode", "COOL");
        }

    }

    public void saveData() {
        // All five values are written in one edit, so a later retrieveData finds a complete set;
        // apply writes to disk in the background.
        SharedPreferences.Editor prefs = getSharedPreferences(dataPrefsId, MODE_PRIVATE).edit();
        prefs.putString("state", state);
        prefs.putString("mode", mode);
        prefs.putInt("temp", temp);
        prefs.putInt("swing", swing);
        prefs.putInt("fan", fan);
        prefs.apply();
    }

    /**
     * Start and end alpha are equal, so the view jumps straight to f and fillAfter keeps it drawn
     * that way after the second passes. The view's own alpha property is left unchanged.
     */
    public void setAlpha(float f, ViewGroup linearLayout) {
        AlphaAnimation alpha = new AlphaAnimation(f, f);// start alpha, end alpha
        alpha.setDuration(1000);
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        linearLayout.startAnimation(alpha);
    }


    public void vibrate() {
        // vibe must already be set, which execute does before calling this.
        if (vibrateEnbale)
            vibe.vibrate(100);
    }

    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void updateViewAr() {
        // The whole panel is dimmed to 40% while off; a state that is neither value keeps the last
        // opacity.
        if (state.equals("ON")) {
            setAlpha(1, layout);
        } else if (state.equals("OFF")) {
            setAlpha(0.4f, layout);
        }
        // In FAN mode the temperature panel's children are made unclickable and half transparent,
        // and COOL undoes both.
        if(mode.equals("COOL")) {
            buttonModeCool.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.tock_bright_blue));
            buttonModeFan.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
            for(int i = 0; i < layout_temp.getChildCount(); i++){
                View view = layout_temp.getChildAt(i);
                view.setClickable(true);
                view.setAlpha(1f);
            }
        }else if(mode.equals("FAN")) {
            buttonModeFan.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.tock_bright_blue));
            buttonModeCool.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
            for(int i = 0; i < layout_temp.getChildCount(); i++){
                View view = layout_temp.getChildAt(i);
                view.setClickable(false);
                view.setAlpha(0.5f);
            }
        }


        if(swing == 1){
            buttonSwing.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.tock_bright_blue));
        }else{
            buttonSwing.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
        }
        text_temp.setText(temp + " °C");
        // fan 0 lights only the auto icon, and 1 to 3 light that many fan bars; any other value
        // leaves the icons as they were.
        switch (fan) {
            case 0:
                imageViewAuto.setImageResource(R.drawable.auto_on);
                imageViewFan1.setImageResource(R.drawable.fan_off);
                imageViewFan2.setImageResource(R.drawable.fan_off);
                imageViewFan3.setImageResource(R.drawable.fan_off);
                break;
            case 1:
                imageViewAuto.setImageResource(R.drawable.auto_off);
                imageViewFan1.setImageResource(R.drawable.fan_on);
                imageViewFan2.setImageResource(R.drawable.fan_off);
                imageViewFan3.setImageResource(R.drawable.fan_off);
                break;
            case 2:
                imageViewAuto.setImageResource(R.drawable.auto_off);
                imageViewFan1.setImageResource(R.drawable.fan_on);
                imageViewFan2.setImageResource(R.drawable.fan_on);
                imageViewFan3.setImageResource(R.drawable.fan_off);
                break;
            case 3:
                imageViewAuto.setImageResource(R.drawable.auto_off);
                imageViewFan1.setImageResource(R.drawable.fan_on);
                imageViewFan2.setImageResource(R.drawable.fan_on);
                imageViewFan3.setImageResource(R.drawable.fan_on);
                break;
            default:
                break;
        }
    }

    /**
     * getString throws JSONException when the table has no entry for the key, for example before
     * the fetch has filled it. Then nothing is published and only the logs below are written.
     */
    public void tryPublish(String ir_request_string) {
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
