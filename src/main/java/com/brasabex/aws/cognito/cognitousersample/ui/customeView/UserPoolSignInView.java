/*
 * Provides a Cognito user-pool sign-in view. It hides the parent's built-in credentials form,
 * sign-up link and forgot-password link, then builds its own vertical layout in their place: a
 * two-field form, a rounded sign-in button, and a row holding sign-up and forgot-password links.
 * The constructor builds these pieces in a fixed order because the button and the link row take
 * their margins from the form. The overridden getters return the replacement widgets, so code
 * using the parent's accessors reaches the new fields. The sign-in button is bound to the custom
 * provider on the first measure pass, and the background color is read from the hosting activity's
 * intent.
 */
package com.brasabex.aws.cognito.cognitousersample.ui.customeView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.signin.SignInManager;
import com.amazonaws.mobile.auth.core.signin.ui.DisplayUtils;
import com.amazonaws.mobile.auth.userpools.FormView;
import com.amazonaws.mobile.auth.userpools.UserPoolFormConstants;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.utils.CustomCognitoUserPoolsSignInProvider;

public class UserPoolSignInView extends com.amazonaws.mobile.auth.userpools.UserPoolSignInView {

    private static final String LOG_TAG = UserPoolSignInView.class.getSimpleName();
    private TextView signUpTextView;
    private TextView forgotPasswordTextView;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private FormView credentialsFormView;
    /**
     * Guards initializeIfNecessary so the button binding runs once, although onMeasure runs on
     * every layout pass.
     */
    private boolean isInitialized;
    private Button signInButton;
    /**
     * ARGB value resolved once at construction and returned by getBackgroundColor.
     */
    private int backgroundColor;
    /**
     * This is a resource id, not a color value; setupBackgroundColor turns it into ARGB through
     * getColor.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = R.color.tock_navy_blue;

    public UserPoolSignInView(Context context) {
        this(context, null);
    }

    public UserPoolSignInView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setupCredentialsForm must run before setupSignInButton and
     * setupLayoutForSignUpAndForgotPassword, because both read
     * credentialsFormView.getFormShadowMargin() and would hit a null form otherwise. The parent's
     * widgets stay in the hierarchy but are set to GONE, so they take no space.
     */
    public UserPoolSignInView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.getCredentialsFormView().setVisibility(GONE);
        super.getForgotPasswordTextView().setVisibility(GONE);
        super.getSignUpTextView().setVisibility(GONE);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setId(R.id.user_pool_sign_in_view_id);
        setupCredentialsForm(context);
        setupSignInButton(context);
        setupLayoutForSignUpAndForgotPassword(context);
        setupBackgroundColor(context);
    }

    /**
     * The flag is set before the edit-mode check, so a layout preview also skips later attempts. A
     * failed binding is logged rather than rethrown, so the view still draws; because the flag is
     * already true, it is not retried.
     */
    private void initializeIfNecessary() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        if (isInEditMode()) {
            return;
        }
        try {
            SignInManager.getInstance().initializeSignInButton(
                    CustomCognitoUserPoolsSignInProvider.class, signInButton);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot initialize the SignInButton. Please check if IdentityManager : " +
                    "startUpAuth and setUpToAuthenticate are invoked", e);
        }
    }

    private void setupCredentialsForm(Context context) {
        credentialsFormView = new FormView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The field order here sets the on-screen order: user name first, then password. The user
        // name field uses an email-style keyboard.
        userNameEditText = credentialsFormView.addFormField(context, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, context.getString(R.string.m_username_hint));
        passwordEditText = credentialsFormView.addFormField(context, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.sign_in_password));
        addView(credentialsFormView, params);
    }

    @SuppressLint("ResourceAsColor")
    private void setupSignInButton(Context context) {
        signInButton = new Button(context);
        signInButton.setTextColor(Color.WHITE);
        signInButton.setText(R.string.m_signIn);
        signInButton.setAllCaps(false);
        signInButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_login_button));
        final Resources resources = getResources();
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.sign_in_custom_button_height));
        final int marginTopBottomInDp = resources.getDimensionPixelSize(R.dimen.user_pools_sign_in_button_margin_top_bottom);
        // The side margins equal the form's shadow margin, so the button lines up with the form's
        // visible edge. The top margin adds the configured spacing to that shadow, for example 16
        // px + 8 px = 24 px.
        params.setMargins(
                credentialsFormView.getFormShadowMargin(),
                marginTopBottomInDp + credentialsFormView.getFormShadowMargin(),
                credentialsFormView.getFormShadowMargin(), 0);
        addView(signInButton, params);
    }

    private void setupLayoutForSignUpAndForgotPassword(Context context) {
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // DisplayUtils.dp(10) converts 10 dp to pixels for the gap above the link row.
        params.setMargins(credentialsFormView.getFormShadowMargin(),
                DisplayUtils.dp(10),
                credentialsFormView.getFormShadowMargin(), 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        signUpTextView = new TextView(context);
        signUpTextView.setText(R.string.m_signUp);
        signUpTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        signUpTextView.setGravity(Gravity.START);
        signUpTextView.setTextColor(Color.WHITE);
        signUpTextView.setVisibility(VISIBLE);
        LinearLayout.LayoutParams signUpParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both links get weight 1, so they split the row width evenly. With start and end gravity
        // they sit at opposite edges.
        signUpParams.weight = 1;
        linearLayout.addView(signUpTextView, signUpParams);

        forgotPasswordTextView = new TextView(context);
        forgotPasswordTextView.setText(R.string.m_forgotPassword);
        forgotPasswordTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        forgotPasswordTextView.setGravity(Gravity.END);
        forgotPasswordTextView.setTextColor(Color.WHITE);
        forgotPasswordTextView.setVisibility(VISIBLE);
        LinearLayout.LayoutParams forgotPasswordParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgotPasswordParams.weight = 1;
        linearLayout.addView(forgotPasswordTextView,forgotPasswordParams);

        addView(linearLayout, params);
    }

    private void setupBackgroundColor(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        Intent intent = ((Activity) context).getIntent();
        // When the extra is absent, the default color resource gives the ARGB value.
        backgroundColor = intent.getIntExtra("signInBackgroundColor", context.getResources().getColor(DEFAULT_BACKGROUND_COLOR));
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }


    /**
     * The width given to the parent is capped at the smaller of 85% of the offered width and
     * MAX_FORM_WIDTH_IN_PIXELS. For example, 1000 px offered gives 850 px, unless the constant is
     * lower. AT_MOST lets the content be narrower still. Binding runs after the parent measures.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // 85% of the view's width
        final int formWidth = Math.min((int) (View.MeasureSpec.getSize(widthMeasureSpec) * 0.85),
                UserPoolFormConstants.MAX_FORM_WIDTH_IN_PIXELS);
        final int formWidthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(formWidth, MeasureSpec.AT_MOST);
        super.onMeasure(formWidthMeasureSpec, heightMeasureSpec);

        initializeIfNecessary();
    }

    @Override
    public TextView getSignUpTextView(){
        return signUpTextView;
    }

    @Override
    public TextView getForgotPasswordTextView(){
        return forgotPasswordTextView;
    }

    /**
     * Returns the raw field text with no trimming; an empty field gives an empty string.
     */
    @Override
    public String getEnteredUserName() {
        return userNameEditText.getText().toString();
    }

    @Override
    public String getEnteredPassword(){
        return passwordEditText.getText().toString();
    }

    @Override
    public FormView getCredentialsFormView(){
        return credentialsFormView;
    }
}
