package com.brasabex.aws.cognito.cognitousersample.Tock.Scenes;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A named scene and its action list. It is Serializable, so it can be put into an Intent or Bundle
 * extra; the action list, which JSONArray can't serialize itself, travels as its JSON text.
 */
public class Scene implements Serializable {
    String name;
    transient JSONArray actions;

    public Scene(String name, JSONArray actions) {
        this.name = name;
        this.actions = actions;
    }

    public JSONArray getActions() {
        return actions;
    }

    public String getName() {
        return name;
    }

    public void setActions(JSONArray actions) {
        this.actions = actions;
    }

    public void setName(String name) {
        this.name = name;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(actions == null ? null : actions.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        try {
            actions = text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

}
