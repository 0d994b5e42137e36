/*
 * Adapts a list of ItemObject tiles (lights, dimmers and controls) to a RecyclerView grid. It
 * works in place on the caller's list, so moves and dismissals from the touch helper change the
 * list ControlPanel holds. Binding sets each tile's icon, label and, for lights, its state text.
 * Each ViewHolder handles taps by type. A light tap publishes a desired pin value to the device's
 * AWS IoT shadow update topic through AppHelper.m_publish. A dimmer tap toggles the local state
 * and icon. A TV or AR control tap opens the matching activity, with the item's fields passed as
 * extras.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.ControlPanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.commonViews.ItemTouchHelperAdapter;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.AR;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.TV;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ControlAr;
import com.brasabex.aws.cognito.cognitousersample.Tock.controls.view.ControlTV;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Control;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.ItemObject;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Light;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

public class ViewObjectsAdapter extends RecyclerView.Adapter<ViewObjectsAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    private ArrayList<ItemObject> items;
    private Activity activity;
    String type;

    public ViewObjectsAdapter( Activity activity,
                               ArrayList<ItemObject> items,
                               String type) {

        this.activity = activity;
        this.items = items;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attach set to false, because the RecyclerView adds the view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.item_grid, parent, false);
        ViewHolder holder = new ViewHolder(view, activity);
        return holder;

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Seta o ícone
        holder.imageView.setImageResource(items.get(position).getDrawableId());

        // Seta o label da luz
        holder.textView.setText(items.get(position).getLabel());

        // Seta o estado da luz que está abaixo da label

        if(items.get(position).getType().equals("LIGHT") || items.get(position).getType().equals("DIMMER")) {
            // Shows the stored state string, such as "ligado", "esperando..." or a dimmer level
            // like "170".
            holder.subTextView.setText(((Light) items.get(position)).getState());
        } else if (items.get(position).getType().equals("CONTROL")) {
            // Control tiles clear the subtitle, because a recycled holder may still show a light's
            // state text.
            holder.subTextView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items, so an adapter without data shows an empty grid.
        try{
            return items.size();
        }catch (NullPointerException e){
            Log.d("junior", "'items.size()' null object reference ");
            return 0;
        }

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps one step at a time so the items between the two positions shift by one. For
        // example, moving index 1 to 3 in [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
        // This matches what notifyItemMoved animates.
        if(fromPosition < toPosition){
            for(int i = fromPosition; i < toPosition; i++){
                Collections.swap(items, i, i + 1);
            }
        } else {
            for(int i = fromPosition; i > toPosition; i--){
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition,toPosition);

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item from the shared list, so the owning fragment's list loses it as well.
        items.remove(position);
        notifyItemRemoved(position);
    }

//************************************* View holder ********************************************
    protected class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private View view;
        private TextView textView;
        private TextView subTextView;
        private ImageView imageView;
        private Activity activity;
        /**
         * Belongs to the holder, not to the item, so a recycled view keeps the toggle it had for
         * its previous tile.
         */
        private boolean toggle_tristate = false;
        Animation animation;

        public ViewHolder(View view, Activity activity) {
            super(view);
            this.view = view;
            textView = view.findViewById(R.id.text);
            subTextView = view.findViewById(R.id.subtext);
            imageView = view.findViewById(R.id.image);
            this.activity = activity;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            Log.d("click", "onLoooongClick: " + textView.getText());
            // return true if the callback consumed the long click, false otherwise
            return true;

        }

        @Override
        public void onClick(View view){
            animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.z);
            view.startAnimation(animation);
            ItemObject item_object;
            try {
                // getAdapterPosition returns -1 when the holder has no current position, for
                // example during a pending update. Android's ArrayList throws
                // ArrayIndexOutOfBoundsException for -1, so the tap shows a toast and does
                // nothing.
                item_object = items.get(getAdapterPosition());
            }catch(ArrayIndexOutOfBoundsException e){
                Toast.makeText(view.getContext(), "Meu fi, vá devagar!", Toast.LENGTH_SHORT).show();
                return;
            }
            // LIGHT and DIMMER are both Light objects but are handled differently; types not
            // listed here are ignored.
            if (item_object.getType().equals("LIGHT")){
                handleLight((Light)item_object);
            } else if(item_object.getType().equals("CONTROL")){
                handleControl((Control)item_object);
            } else if(item_object.getType().equals("DIMMER")){
                handleDimmer((Light)item_object);
            }
        }

        public void handleLight(Light item_object){
            String topic, msg;

            // For device "abc" and section 3, the topic is "$aws/things/abc/shadow/update".
            // Turning that light on sends {"state":{"desired": {"pin3":1}}}.
            topic = "$aws/things/" + item_object.getDevice_id() + "/shadow/update";
            msg = "{\"state\":{\"desired\": {\"pin" + item_object.getSection();

            // Only the subtitle changes here; the Light's state and icon stay as they are until
            // ControlPanel.updateViewLights sets them.
            subTextView.setText("esperando...");

            //mensagem a ser enviada quando a luz é ligada
            if("desligado".equals(item_object.getState())){

                msg += "\":1}}}";
                AppHelper.m_publish(msg, topic);

            } else if ("ligado".equals(item_object.getState())){
                msg += "\":0}}}";
                AppHelper.m_publish(msg, topic);

            }else if ("esperando...".equals(item_object.getState())){

                // When the light is still waiting, each tap on this holder alternates between 1
                // and 0, starting with 1, and sends with QoS1. Other states publish nothing,
                // though the subtitle still reads "esperando...".
                toggle_tristate = !toggle_tristate;
                if(toggle_tristate){
                    AppHelper.m_publish(msg + "\":1}}}", topic, AWSIotMqttQos.QOS1);
                }else{
                    AppHelper.m_publish(msg + "\":0}}}", topic, AWSIotMqttQos.QOS1);
                }
            }
            Log.d("junior", "msg: " + msg);
            Log.d("junior","topic: " +  topic);

        }

        public void handleDimmer(Light item_object){
            String topic, msg;
            String device_id = item_object.getDevice_id();
            topic = "$aws/things/" + device_id + "/shadow/update";
            //mensagem a ser enviada quando a luz é ligada
            if("desligado".equals(item_object.getState())){

                // Switching on sets a fixed level of 170 as the state. The digits check below then
                // treats any numeric state as on.
                int dimmer_level = 170;
                item_object.setState(dimmer_level + "");
                item_object.setDrawableId(R.drawable.lamp_on);
                imageView.setImageResource(R.drawable.lamp_on);


            } else if ("ligado".equals(item_object.getState()) || item_object.getState().matches("[0-9]+")){
                // A dimmer that is on holds "ligado" or its level, such as "170".
                item_object.setState("desligado");
                imageView.setImageResource(R.drawable.lamp_off);
            }
            msg = "{\"state\":{\"desired\": {\"pin" + item_object.getSection() + "\":" + item_object.getState() + "}}}";
        }

        public void handleControl(Control item_Object){
            Intent power;
            // Only TV and AR open an activity. PROJETOR, SOM and any other device leave power
            // null, so nothing starts. The casts assume the device string matches the ControlTV or
            // ControlAr subclass.
            if(item_Object.getDevice().equals("TV")) {
                power = new Intent(activity.getApplicationContext(), TV.class);
                power.putExtra("power_type", ((ControlTV)item_Object).getPower_type());
            } else if (item_Object.getDevice().equals("AR")){
                power = new Intent(activity.getApplicationContext(), AR.class);
                power.putExtra("power_type", ((ControlAr)item_Object).getPower_type());
                power.putExtra("swing_type", ((ControlAr)item_Object).getSwing_type());
            } else if (item_Object.getDevice().equals("PROJETOR")){
                power = null;
            } else if (item_Object.getDevice().equals("SOM")){
                power = null;
            } else {
                power = null;
            }
            if (power != null) {
                power.putExtra("label", item_Object.getLabel());
                power.putExtra("object_id", item_Object.getObject_id());
                power.putExtra("device_id", item_Object.getDevice_id());
                power.putExtra("brand", item_Object.getBrand());
                power.putExtra("device", item_Object.getDevice());
                power.putExtra("subdevice", item_Object.getSubdevice());
                // The wait dialog is shown just before the control activity starts.
                AppHelper.showWaitDialog("Abrindo controle ...", view.getContext(), Gravity.CENTER);

                activity.startActivity(power);
            }

        }

        public void m_publish(String payload, String topic){

        }

    }

}
