/*
 * Builds the control-panel screen: it greets the current user by first name, splits the given
 * items into lights and controls, and shows each group in its own three-column grid. Both grids
 * use ViewObjectsAdapter and an ItemTouchHelper. One image flips a single drag flag and pushes it
 * into both touch-helper callbacks. updateViewLights applies a device state to matching lights and
 * refreshes their grid. The items and drawer come only through the two-argument constructor, and
 * onCreateView must run before changeDragEnable, setDragables or updateViewLights, because those
 * use the views, adapters and callbacks it creates.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.ControlPanel;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Control;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.ItemObject;
import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Light;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ControlPanel extends Fragment{

    private RecyclerView lightsRecyclerView;
    private RecyclerView controlsRecyclerView;
    private ImageView dragEnableImage;
    private ImageView noteImage;
    private DrawerLayout mDrawer;
    /**
     * Starts false, and reaches the touch-helper callbacks only when setDragables runs.
     */
    private boolean dragEnableValue = false;
    /**
     * Empty by default, so a fragment built with the no-argument constructor shows two empty
     * grids.
     */
    ArrayList<ItemObject> itemsObject = new ArrayList<>();
    public ViewObjectsAdapter lightGidViewAdapter;
    public ViewObjectsAdapter controlGidViewAdapter;

    public AppHelper.SimpleItemTouchHelperCallback lightsItemTouchHelperCallback;
    public AppHelper.SimpleItemTouchHelperCallback controlsItemTouchHelperCallback;

    /**
     * separateObjects fills these, and the adapters receive these same list objects, so
     * updateViewLights and adapter moves or removals all act on one shared list per grid.
     */
    public ArrayList<Light> lights = new ArrayList<>();
    public ArrayList<Control> controls = new ArrayList<>();

    public ControlPanel() {
    }

    public ControlPanel(ArrayList<ItemObject> itemsObject, DrawerLayout mDrawer) {
        Log.d("junior", "MainScreen constructor ");
        this.itemsObject = itemsObject;
        this.mDrawer = mDrawer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_control_panel, container, false);

        TextView userText = rootView.findViewById(R.id.user_text);
        String user_name = AppHelper.getCurrentUserName();
        // Keeps only the text before the first space, so "Ana Souza" shows as "Olá, Ana".
        userText.setText("Olá, " + user_name.split(" ")[0]);
        dragEnableImage = rootView.findViewById(R.id.drag_enable);
        dragEnableImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDragEnable();
            }
        });


        noteImage = rootView.findViewById(R.id.note);
        noteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(Gravity.LEFT);
            }
        });
        lightsRecyclerView = rootView.findViewById(R.id.lights_grid);
        controlsRecyclerView = rootView.findViewById(R.id.controls_grid);
        // Fills lights and controls before the adapters are built, so both grids have their items
        // at the first layout.
        separateObjects(itemsObject);
        lightGidViewAdapter = setupViewAdapter(lightsRecyclerView, lights,3,"LIGHT");
        controlGidViewAdapter = setupViewAdapter(controlsRecyclerView, controls,3,"CONTROL");
        // The callbacks are kept in fields because setDragables changes their drag flag later.
        lightsItemTouchHelperCallback = setupTouchHelper(lightsRecyclerView, lightGidViewAdapter);
        controlsItemTouchHelperCallback = setupTouchHelper(controlsRecyclerView, controlGidViewAdapter);

        return rootView;
    }


    /**
     * Items typed LIGHT or DIMMER go to lights, CONTROL items go to controls, and any other type
     * is skipped. The cast assumes each type string matches the object's subclass.
     */
    private void separateObjects(ArrayList<ItemObject> itemsObject){
        // bail out when no list was given
        try{
            // Calling size() here only detects a null list; on null the method returns and both
            // lists stay empty.
            itemsObject.size();
        }catch (NullPointerException e){
            return;
        }
        for (int i = 0; i < itemsObject.size(); i++) {
            String type_item = itemsObject.get(i).getType();
            if (type_item.equals("LIGHT") || type_item.equals("DIMMER")){
                lights.add((Light)itemsObject.get(i));
            } else if (type_item.equals("CONTROL")){
                controls.add((Control) itemsObject.get(i));
            }
        }
    }

    private ViewObjectsAdapter setupViewAdapter(RecyclerView recyclerView,
                                                ArrayList<?> items,
                                                int colunms,
                                                String type){
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // use a grid layout manager
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), colunms));

        // specify an adapter
        ViewObjectsAdapter viewObjectAdapter = new ViewObjectsAdapter(getActivity(), (ArrayList<ItemObject>)items, type);
        recyclerView.setAdapter(viewObjectAdapter);
        return viewObjectAdapter;
    }

    private AppHelper.SimpleItemTouchHelperCallback setupTouchHelper(RecyclerView recyclerView,
                                                                     ViewObjectsAdapter viewObjectsAdapter){
        AppHelper.SimpleItemTouchHelperCallback simpleItemTouchHelperCallback =
                new AppHelper.SimpleItemTouchHelperCallback(viewObjectsAdapter);
        // The callback is built around the adapter, and the helper attaches it to this grid's
        // gestures.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        return simpleItemTouchHelperCallback;
    }

    public boolean getDragEnableValue(){
        return dragEnableValue;
    }

    public  void setDragEnableValue(boolean newValue){
        dragEnableValue = newValue;

    }

    /**
     * Flips the flag and the icon together: true becomes false with ic_secure, and false becomes
     * true with ic_partial_secure. It then pushes the new value to both grids.
     */
    public void changeDragEnable(){

        if(getDragEnableValue() == true){
            dragEnableImage.setImageResource(R.drawable.ic_secure);
            setDragEnableValue(false);
        }else {
            dragEnableImage.setImageResource(R.drawable.ic_partial_secure);
            setDragEnableValue(true);
        }
        Log.d("click", String.valueOf(getDragEnableValue()));
        setDragables();
    }

    public void setDragables(){
        lightsItemTouchHelperCallback.setDragEnableValue(getDragEnableValue());
        controlsItemTouchHelperCallback.setDragEnableValue(getDragEnableValue());
    }

    /**
     * A light matches when its device id equals device_id and "pin" plus its section equals
     * section; for example, section 2 matches "pin2". "ligado" sets lamp_on and "desligado" sets
     * lamp_off. Any other state is ignored, and every match is updated.
     */
    public void updateViewLights(String device_id, String section, String state){
        for (int i = 0; i < lights.size(); i ++){
            if(device_id.equals(lights.get(i).getDevice_id()) && section.equals("pin" + lights.get(i).getSection())) {
                if("ligado".equals(state)){
                    lights.get(i).setDrawableId(R.drawable.lamp_on);
                    lights.get(i).setState(state);
                }else if("desligado".equals(state)){
                    lights.get(i).setDrawableId(R.drawable.lamp_off);
                    lights.get(i).setState(state);
                }
            }

        }
        // The whole lights grid is redrawn on every call, even when nothing matched.
        lightGidViewAdapter.notifyDataSetChanged();
    }

}
