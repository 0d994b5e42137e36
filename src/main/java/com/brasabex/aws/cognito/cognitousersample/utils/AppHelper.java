/*
 * Keeps process-wide static state and helpers that the screens share. StartActivity builds the
 * MQTT manager with createMqttManager and then connects it with createMqttConnectionHelperSelf.
 * Screens add topics with addTopicSubscribe and pass a message callback to mqttSubscribes. Each
 * time the status callback reports Connected, the topics are subscribed again and every light
 * shadow is asked for its state. HTTP calls go through HttpGetRequest on an AsyncTask or through
 * the single Volley queue, and schedule times and week days move between UTC and the phone's
 * default zone by parsing in one zone and formatting in the other.
 */
package com.brasabex.aws.cognito.cognitousersample.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.brasabex.aws.cognito.cognitousersample.Tock.Scenes.Scene;
import com.brasabex.aws.cognito.cognitousersample.Tock.commonViews.ItemTouchHelperAdapter;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.ItemObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * State shared between the screens (user, environment, objects and scenes), the HTTP and MQTT
 * helpers, the UTC conversions of schedules, dialogs and the drag and swipe callback.
 */
public class AppHelper {

    private static final String TAG = "AppHelper";
    /**
     * Broker host passed to each new AWSIotMqttManager; the test Device connects to the same host.
     */
    private static final String CUSTOMER_SPECIFIC_ENDPOINT = "iot.example";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static String currentUserName = "";
    private static String currentEnvironment = "";
    /**
     * Process-wide values with no synchronization; the list getters hand out the stored lists
     * themselves, not copies, so a caller's changes are seen by every screen.
     */
    private static ArrayList<ItemObject> itemObjects = new ArrayList<>();
    private static ArrayList<Scene> scenes = new ArrayList<>();

    public static AWSIotMqttManager mqttManager;
    /**
     * Written by the MQTT status callback and read by mqttSubscribes from other threads, hence
     * volatile; null means no status has arrived yet for the current manager.
     */
    private static volatile AWSIotMqttClientStatus mqttStatus;
    /**
     * Last callback given to mqttSubscribes, reused to subscribe again after every reconnect.
     */
    private static AWSIotMqttNewMessageCallback messageCallback;
    /**
     * A set keeps each topic once and in the order added, so a repeated addTopicSubscribe does not
     * lead to a second subscription.
     */
    private static final Set<String> topics = new LinkedHashSet<>();

    /**
     * Only one wait dialog is tracked at a time, because showWaitDialog closes the previous one
     * first.
     */
    private static ProgressDialog waitDialog;
    /**
     * Created lazily by getRequestQueue on first use.
     */
    private static RequestQueue requestQueue;

    public static String getCurrentUserName() { return currentUserName; }

    public static void setCurrentUserName(String userName) { currentUserName = userName; }

    public static String getCurrentEnvironment() { return currentEnvironment; }

    public static void setCurrentEnvironment(String environment) { currentEnvironment = environment; }

    public static ArrayList<ItemObject> getItemObjects() { return itemObjects; }

    public static void setItemObjects(ArrayList<ItemObject> objects) { itemObjects = objects; }

    public static ArrayList<Scene> getScenes() { return scenes; }

    public static void setScenes(ArrayList<Scene> sceneList) { scenes = sceneList; }

    /**
     * The signed-in session's access token, or null when nobody is signed in.
     */
    public static String getAccesToken() {
        IdentityManager identityManager = IdentityManager.getDefaultIdentityManager();
        return identityManager == null ? null : identityManager.getToken();
    }

    public static String getUserIendtityId() {
        // Relies on a default IdentityManager having been set earlier in the process, as
        // StartActivity does on launch.
        return IdentityManager.getDefaultIdentityManager().getCachedUserID();
    }

    /**
     * Sends one request with the token in the Authorization header and a JSON body when one is
     * given. Returns the response body (for an error status, the error's body), or an empty text
     * when the request can't be made.
     */
    public static class HttpGetRequest extends AsyncTask<String, Void, String> {
        /**
         * Request method, raw Authorization value and optional JSON body are fixed for each task;
         * the URL comes as the first execute argument.
         */
        private final String method;
        private final String token;
        private final String body;

        public HttpGetRequest(String method, String token, String body) {
            this.method = method;
            this.token = token;
            this.body = body;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // Only urls[0] is used; any further execute arguments are ignored.
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setRequestMethod(method);
                // 15 seconds to connect and 15 seconds per read; a timeout throws into the catch
                // and yields the empty result.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (token != null) {
                    // The token is sent as is, with no scheme prefix in front of it.
                    connection.setRequestProperty("Authorization", token);
                }
                // An empty body is treated like no body, so the output stream is opened only when
                // there is JSON to send.
                if (body != null && !body.isEmpty()) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                // getResponseCode sends the request if writing the body has not already done so;
                // any status of 400 or more counts as failed.
                boolean failed = connection.getResponseCode() >= 400;
                if (failed) {
                    Log.d(TAG, "http status " + connection.getResponseCode() + " for " + urls[0]);
                }
                // For a failed status the error stream is read; when the server sends no error
                // body this stream is null, the read throws into the catch, and the result is
                // empty text.
                InputStream in = failed ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    result.write(buffer, 0, n);
                }
                in.close();
                // Bytes are decoded only after the whole body is gathered, so a multi-byte UTF-8
                // character split across two 4096-byte reads still decodes whole.
                return result.toString("UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "http request failed: " + urls[0], e);
                return "";
            }
        }
    }

    /** The app's one Volley queue: its dispatcher threads start once and serve every request. */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Using the application context keeps the queue from holding on to the activity that
            // first asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    // ****************************** UTC <-> phone's time zone ******************************

    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        // Locale.US keeps digits and separators fixed whatever the phone's language. A fresh
        // formatter per call means no SimpleDateFormat, which holds mutable state, is shared
        // between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    private static String convert(String value, String fromPattern, TimeZone from, String toPattern, TimeZone to) {
        try {
            // Parses in the source zone and formats in the target zone, so the instant stays the
            // same and only its wall-clock text changes: with the phone at UTC-3, '22:00' read as
            // UTC formats as '19:00'.
            return format(toPattern, to).format(format(fromPattern, from).parse(value));
        } catch (ParseException e) {
            Log.e(TAG, "can't convert " + value, e);
            // On a parse failure the input comes back unchanged, so the caller gets the
            // unconverted text instead of an exception.
            return value;
        }
    }

    private static String today(TimeZone zone) {
        // The date as seen in the given zone, which near midnight differs from the date in UTC.
        return format("yyyy-MM-dd", zone).format(new Date());
    }

    /** The time "HH:mm" of today in the zone from, as the time in the zone to. */
    private static String convertTime(String time, TimeZone from, TimeZone to) {
        // Today's date is attached so the zone's offset for today, daylight saving included, is
        // applied; the date part is dropped from the result.
        return convert(today(from) + " " + time, "yyyy-MM-dd HH:mm", from, "HH:mm", to);
    }

    /** The date "yyyy-MM-dd" at the time "HH:mm" in the zone from, as the date in the zone to. */
    private static String convertDate(String date, String time, TimeZone from, TimeZone to) {
        return convert(date + " " + time, "yyyy-MM-dd HH:mm", from, "yyyy-MM-dd", to);
    }

    /** Week days (0 = Monday .. 6 = Sunday) at the time "HH:mm", moved by the day the shift crosses. */
    private static JSONArray convertWeek(JSONArray week, String time, TimeZone from, TimeZone to) throws JSONException {
        String today = today(from);
        // yyyy-MM-dd strings sort like the dates they name, so the signum of compareTo is +1 when
        // the time lands on the next day in the target zone, -1 on the previous day and 0 on the
        // same day. Example: at UTC-3, 22:00 local is 01:00 UTC on the next day, so shift is +1.
        int shift = Integer.signum(convertDate(today, time, from, to).compareTo(today));
        JSONArray converted = new JSONArray();
        for (int i = 0; i < week.length(); i++) {
            // Adding 7 before % keeps the result in 0..6, because Java's % keeps the sign of a
            // negative operand: Monday 0 with shift -1 gives (0-1+7)%7 = 6, Sunday, and Sunday 6
            // with +1 gives 0, Monday.
            converted.put((week.getInt(i) + shift + 7) % 7);
        }
        return converted;
    }

    /**
     * The *2UTC methods turn the phone's values into UTC, and the UTC2* methods turn UTC values
     * back into the phone's zone.
     */
    public static String convertUTC2Time(String time) { return convertTime(time, UTC, TimeZone.getDefault()); }

    public static String convertTime2UTC(String time) { return convertTime(time, TimeZone.getDefault(), UTC); }

    /**
     * The date conversion also needs the time, because the time decides whether the day changes.
     */
    public static String convertUTC2Date(String date, String utcTime) { return convertDate(date, utcTime, UTC, TimeZone.getDefault()); }

    public static String convertDate2UTC(String date, String time) { return convertDate(date, time, TimeZone.getDefault(), UTC); }

    public static JSONArray convertUTC2Week(JSONArray week, String utcTime) throws JSONException {
        return convertWeek(week, utcTime, UTC, TimeZone.getDefault());
    }

    public static JSONArray convertWeek2UTC(JSONArray week, String time) throws JSONException {
        return convertWeek(week, time, TimeZone.getDefault(), UTC);
    }

    // ****************************************** MQTT ******************************************

    /** Replaces the MQTT manager; the old one, if any, is disconnected. */
    public static void createMqttManager() {
        // Disconnecting the previous manager stops its client before the field is replaced.
        if (mqttManager != null) {
            mqttManager.disconnect();
        }
        // Clearing the status makes mqttSubscribes wait for the new manager's Connected report
        // instead of relying on the old one's.
        mqttStatus = null;
        // A random client id gives each manager's connection its own MQTT session id.
        mqttManager = new AWSIotMqttManager(UUID.randomUUID().toString(), CUSTOMER_SPECIFIC_ENDPOINT);
    }

    /**
     * Connects the manager. Each time the connection is up, the topics are subscribed again for the
     * last callback given to mqttSubscribes, and the device states are asked for.
     */
    public static void createMqttConnectionHelperSelf() {
        // createMqttManager must have run first, or mqttManager is null here.
        mqttManager.connect(new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
                Log.d(TAG, "mqtt status: " + status);
                mqttStatus = status;
                // Subscribing runs only once a callback is known; until then mqttSubscribes just
                // stores one and returns. Repeating the subscription on every Connected report
                // restores it after a reconnect.
                if (status == AWSIotMqttClientStatus.Connected && messageCallback != null) {
                    mqttSubscribes(messageCallback);
                    mqttGetStates();
                }
            }
        });
    }

    public static void addTopicSubscribe(String topic) {
        // The topic is only recorded here; the broker subscription happens on the next
        // mqttSubscribes call or reconnect.
        topics.add(topic);
    }

    public static void mqttSubscribes(AWSIotMqttNewMessageCallback callback) {
        // The callback is stored before the status check, so a call made while the client is still
        // connecting is carried out by the status callback once Connected arrives.
        messageCallback = callback;
        if (mqttStatus != AWSIotMqttClientStatus.Connected) {
            return;
        }
        for (String topic : topics) {
            try {
                // Subscriptions use QOS0; a failure on one topic is logged and the loop goes on
                // with the rest.
                mqttManager.subscribeToTopic(topic, AWSIotMqttQos.QOS0, callback);
            } catch (Exception e) {
                Log.e(TAG, "can't subscribe " + topic, e);
            }
        }
    }

    /** Asks each light for its state on its shadow "get" topic; the device reports on update/accepted. */
    public static void mqttGetStates() {
        for (String topic : topics) {
            // Example: '$aws/things/tock-light-01/shadow/update/accepted' leads to '{}' published
            // on '$aws/things/tock-light-01/shadow/get'. Topics without that suffix are skipped.
            if (topic.endsWith("/shadow/update/accepted")) {
                m_publish("{}", topic.replace("/shadow/update/accepted", "/shadow/get"));
            }
        }
    }

    public static void m_publish(String msg, String topic) {
        // Defaults to QOS0.
        m_publish(msg, topic, AWSIotMqttQos.QOS0);
    }

    public static void m_publish(String msg, String topic, AWSIotMqttQos qos) {
        try {
            // Any exception from publishString is logged and not rethrown, so the caller gets no
            // sign that the message was not sent.
            mqttManager.publishString(msg, topic, qos);
        } catch (Exception e) {
            Log.e(TAG, "can't publish to " + topic, e);
        }
    }

    // ***************************************** dialogs *****************************************

    public static void showWaitDialog(String message, Context context, int gravity) {
        // Closing the previous dialog first leaves only one wait dialog tracked at a time.
        closeWaitDialog();
        waitDialog = new ProgressDialog(context);
        waitDialog.setMessage(message);
        // gravity is a Gravity value that places the dialog's window on screen.
        waitDialog.getWindow().setGravity(gravity);
        waitDialog.show();
    }

    public static void closeWaitDialog() {
        if (waitDialog != null) {
            try {
                // dismiss can throw when the activity that owned the dialog is already gone; that
                // is logged, and the field is cleared either way.
                waitDialog.dismiss();
            } catch (RuntimeException e) {
                Log.d(TAG, "wait dialog's screen is gone", e);
            }
            waitDialog = null;
        }
    }

    public static void showDialogMessage(String title, String body, Context context) {
        // The neutral OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(body).setNeutralButton("OK", null).show();
    }

    // ************************************* drag and swipe *************************************

    /**
     * Long-press drag and swipe work only while the drag value is on. A drag moves the item through
     * the adapter's onItemMove, a swipe removes it through onItemDismiss.
     */
    public static class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
        private final ItemTouchHelperAdapter adapter;
        /**
         * Starts off, so rows neither drag nor swipe until setDragEnableValue(true) is called.
         */
        private boolean dragEnableValue = false;

        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            this.adapter = adapter;
        }

        public void setDragEnableValue(boolean dragEnableValue) {
            this.dragEnableValue = dragEnableValue;
        }

        @Override
        public boolean isLongPressDragEnabled() { return dragEnableValue; }

        @Override
        public boolean isItemViewSwipeEnabled() { return dragEnableValue; }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Dragging in all four directions suits a grid as well as a list. Swiping is
            // horizontal only, with START and END following the layout direction.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // The adapter's answer is returned, telling ItemTouchHelper whether the move took
            // place.
            return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // direction is ignored: a swipe either way dismisses the item.
            adapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }
}
