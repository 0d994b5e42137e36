/*
 * STAND-IN for the AWS Mobile SDK's FormView (sign-in UI, not rebuilt here): a white card of
 * text fields.
 */
package com.amazonaws.mobile.auth.userpools;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.amazonaws.mobile.auth.core.signin.ui.DisplayUtils;

public class FormView extends LinearLayout {

    public FormView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(getFormShadowMargin(), getFormShadowMargin(), getFormShadowMargin(), getFormShadowMargin());
    }

    public EditText addFormField(Context context, int inputType, String hint) {
        EditText field = new EditText(context);
        field.setInputType(inputType);
        field.setHint(hint);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public int getFormShadowMargin() {
        return DisplayUtils.dp(8);
    }
}
