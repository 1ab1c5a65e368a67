/*
 * Labelled text field with a title, an optional description, an error line and validation. init
 * inflates R.layout.view_edittext into this LinearLayout, binds the four views, applies the styled
 * attributes and only then registers itself as the field's TextWatcher. validate checks the
 * content against the required flag and the rule in validation, and shows or clears the message
 * through setError. Edits are mirrored into text and reported to an optional
 * PostEditActionHandler.
 */
package com.draratro.axnmobile.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.services.api.ApiManager;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.util.ValidationRulesKt;

import timber.log.Timber;

public class SonyEditText extends LinearLayout implements TextWatcher {

    @BindView(R.id.edittext_title)
    TextView mTitle;

    @BindView(R.id.description_text)
    TextView mDescription;

    @BindView(R.id.edittext_field)
    EditText mEditText;

    @BindView(R.id.edittext_error)
    TextView mError;

    /** Attributes **/
    private boolean required;
    private int imeOptions;
    private int inputType;
    private String title;
    private String hint;
    private String text;

    private PostEditActionHandler actionHandler;

    /** Validation **/
    public static final int EMAIL = 1;
    public static final int PHONE = 2;
    public static final int PASSWORD = 5;
    public static final int IMEI = 6;

    private int validation;

    public SonyEditText(Context context) {
        super(context);
        init(null);
    }

    public SonyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SonyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public SonyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View containerView = inflate(getContext(), R.layout.view_edittext, this);
        ButterKnife.bind(this, containerView);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SonyEditText);

        required = typedArray.getBoolean(7, false);
        // Without a title attribute the title is left as inflated, since a zero id makes
        // getResourceEntryName throw Resources.NotFoundException.
        if (typedArray.hasValue(9)) {
            mTitle.setText(translateText(typedArray.getResourceId(9, 0)));
        }
        imeOptions = typedArray.getInt(4, 0);
        inputType = typedArray.getInt(6, 0);
        // An inputType of 0 means none was given, and the field keeps the input type from the
        // inflated layout.
        if(inputType != 0) {
            mEditText.setInputType(inputType);
        }
        validation = typedArray.getInt(10, 0);

        // The description row is shown only when a description resource is present; otherwise it
        // is GONE and takes no space.
        if (typedArray.hasValue(0)) {
            mDescription.setText(translateText(typedArray.getResourceId(0, 0)));
            mDescription.setVisibility(VISIBLE);
        } else {
            mDescription.setVisibility(GONE);
        }

        setEnabled(typedArray.getBoolean(5, true));

        // During construction text is still null, so the hint is applied whenever the hint
        // attribute is present.
        if(typedArray.hasValue(3) && TextUtils.isEmpty(text)) {
            hint = typedArray.getString(3);
            mEditText.setHint(hint);
        }

        mEditText.setImeOptions(imeOptions);

        if(typedArray.hasValue(2)) {
            mError.setText(translateText(typedArray.getResourceId(2, 0)));
        }

        if(!TextUtils.isEmpty(text)) {
            mEditText.setText(text);
        }

        // This text goes into the field before the watcher is attached, so text stays null and the
        // action handler is not called for it.
        if(typedArray.hasValue(8)) {
            mEditText.setText(typedArray.getString(8));
        }

        typedArray.recycle();

        // Registering last keeps every setText made during init from reaching onTextChanged and
        // afterTextChanged.
        mEditText.addTextChangedListener(this);
    }

    /**
     * With quiet true, nothing is displayed and only the required rule is checked: a required,
     * empty field gives false, anything else true. Otherwise, an empty required field shows the
     * required_field message and fails. An empty optional field passes without touching the error
     * line. Other text is checked by the rule in validation; for example, with PHONE, text that
     * cannot be parsed for ApiManager's country code fails and shows the invalid_phone_number
     * translation.
     */
    public boolean validate(boolean quiet) {
        boolean validated = true;

        if(quiet) {
            return !required || !mEditText.getText().toString().isEmpty();
        } else if(required && mEditText.getText().toString().isEmpty()) {
            setError(HomeActivity.getTranslation(getContext(), R.string.required_field, "required_field"));
            validated = false;
        } else if(mEditText.getText().toString().isEmpty()) {
            return true;
        } else {
            // For an unrecognised validation value no case runs, validated stays true and the
            // error line is cleared.
            switch (validation) {
                case EMAIL:
                    validated = ValidationRulesKt.validateEmail(mEditText.getText().toString());
                    break;
                case PHONE:
                    validated = phoneNumberValidation(mEditText.getText().toString(), ApiManager.getInstance().getCountryCode());
                    break;
                case PASSWORD:
                    validated = ValidationRulesKt.validatePassword(mEditText.getText().toString());
                    break;
                case IMEI:
                    validated = ValidationRulesKt.isValidIMEI(mEditText.getText().toString());
                    break;
            }

            if(!validated) {
                switch (validation) {
                    case EMAIL:
                        setError(HomeActivity.getTranslation(getContext(), R.string.invalid_email, "invalid_email"));
                        break;
                    case PHONE:
                        setError(HomeActivity.getTranslation(getContext(), R.string.invalid_phone_number, "invalid_phone_number "));
                        break;
                    case PASSWORD:
                        setError(HomeActivity.getTranslation(getContext(), R.string.invalid_password, "invalid_password"));
                        break;
                    case IMEI:
                        // An IMEI failure still returns false, but the error line is cleared
                        // instead of showing a message.
                        setError("");
                        break;
                    default:
                        setError(HomeActivity.getTranslation(getContext(), R.string.invalid_input, "invalid_input"));
                }
            } else {
                setError("");
            }
        }

        return validated;
    }

    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(String text){
        mEditText.setText(text);
        this.text = text;
    }

    /**
     * A non-empty message is shown in parentheses, so "Required" becomes "(Required)", together
     * with the error background. An empty string hides the line and restores the normal
     * background, replacing a disabled one. A null message throws NullPointerException.
     */
    public void setError(String errorMessage){
        if(!errorMessage.isEmpty()) {
            mError.setText("(" + errorMessage + ")");
            mEditText.setBackgroundResource(R.drawable.edittext_background_error);
            mError.setVisibility(VISIBLE);
        } else {
            mEditText.setBackgroundResource(R.drawable.edittext_background);
            mError.setVisibility(GONE);
        }
    }

    /**
     * The resource's entry name is used as the translation key, and HTML markup in the translation
     * becomes spans.
     */
    public Spanned translateText(@StringRes int resId) {
        String key = getResources().getResourceEntryName(resId);
        return Html.fromHtml(HomeActivity.getTranslation(getContext(), resId, key));
    }

    /**
     * Only the inner EditText changes state; the container's own enabled state is left alone.
     * Enabling again does not restore the normal background; setError does that.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mEditText.setEnabled(enabled);
        if(!enabled) {
            mEditText.setBackgroundResource(R.drawable.edittext_background_disable);
        }
    }

    public void setImeOptions(int options) {
        this.imeOptions = options;
        mEditText.setImeOptions(imeOptions);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    public void setActionHandler(PostEditActionHandler handler) {
        actionHandler = handler;
    }

    /**
     * Keeps text equal to the field's content after each change, including setText calls made
     * after init.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        text = charSequence.toString();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if(actionHandler != null) {
            actionHandler.requestAction();
        }
    }

    public void setHint(String hint){
        mEditText.setHint(hint);
    }

    /**
     * Parses phone with the given region code as the default region, and accepts it only if the
     * number is valid for that same region. A parse failure prints its stack trace and gives
     * false. The region code is logged at debug level either way.
     */
    public boolean phoneNumberValidation(String phone, String instance_country_code){
        boolean validation = false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, instance_country_code);
            validation = phoneUtil.isValidNumberForRegion(phoneNumber, instance_country_code);
        } catch (NumberParseException e) {
            e.printStackTrace();
            validation = false;
        }
        Timber.d("Instance code phone validation: " + instance_country_code);
        return validation;
    }

    public interface PostEditActionHandler {
        void requestAction();
    }
}
