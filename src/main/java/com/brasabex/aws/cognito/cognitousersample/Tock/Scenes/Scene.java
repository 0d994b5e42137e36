package com.brasabex.aws.cognito.cognitousersample.Tock.Scenes;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * A named scene and its action list. It is Serializable, so it can be put into an Intent or Bundle
 * extra.
 */
public class Scene implements Serializable {
    String name;
    JSONArray actions;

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

}
