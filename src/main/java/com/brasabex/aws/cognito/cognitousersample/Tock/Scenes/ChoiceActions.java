/*
 * An empty activity class with no members or behavior of its own.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.Scenes;

import android.support.v7.app.AppCompatActivity;

public class ChoiceActions extends AppCompatActivity {
}
