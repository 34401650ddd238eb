/*
 * Checks registration form fields and marks the ones that fail. Callers register groups of
 * EditText through the chained is... methods, then call isValid, which checks the non-empty,
 * full-name, email and password groups in that order. Each failing field gets an error message and
 * a focus request, and isValid returns the overall result. The registered groups are cleared after
 * every isValid call, so the chain must be set up again before each check.
 */
package com.lanreren.registration.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.lanreren.registration.R;
import com.lanreren.registration.util.LanguageUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationValidationService {
    /**
     * Allows whitespace around the address and needs at least one character on each side of an @;
     * for example, "a@b" matches and "ab" does not.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^\\s*?(.+)@(.+?)\\s*$");
    /**
     * Needs a space followed by at least one character; because input is trimmed first, "john
     * smith" matches and "john" fails.
     */
    private static final Pattern FULL_NAME_PATTERN = Pattern.compile("^.* ..*$");
    /**
     * Used with matches(), so the whole password must consist of letters, digits or underscores.
     */
    private static final Pattern PASS_PATTERN = Pattern.compile("\\w+");
    private EditText[] notEmptyFields;
    private EditText[] emailFields;
    private EditText[] fullNameFields;
    private EditText passField;
    private EditText passConfirmField;
    private final Context context;

    public RegistrationValidationService(Context context) {

        this.context = context;
    }

    public boolean isValid(){
        // The && chain stops at the first failing group, so later groups get no error marks in
        // that call; a group that was never registered is null and counts as valid.
        boolean isValid=validateNotEmpty(notEmptyFields)
                        && validateFullNames(fullNameFields)
                        && validateEmails(emailFields)
                        && validatePassword(passField, passConfirmField);

        //release the field references after validating
        notEmptyFields=null;
        emailFields=null;
        fullNameFields=null;
        passField=null;
        passConfirmField=null;

        return isValid;
    }

    public RegistrationValidationService isNotEmpty(EditText... editTextFields) {
        this.notEmptyFields = editTextFields;
        return this;
    }

    public RegistrationValidationService isEmail(EditText... emailField) {
        this.emailFields = emailField;
        return this;
    }

    public RegistrationValidationService isFullName(EditText... fullNameTexts) {
        this.fullNameFields = fullNameTexts;
        return this;
    }

    public RegistrationValidationService isPassword(EditText passField, EditText passConfirmField) {
        this.passField = passField;
        this.passConfirmField=passConfirmField;
        return this;
    }

    private boolean validateNotEmpty(EditText... editTextFields) {
        boolean isValid=true;
        if(editTextFields!=null){
            // Every field is checked rather than stopping at the first failure, so all empty ones
            // are marked, and the last empty field in the array is the last to request focus.
            for(EditText editText: editTextFields){
                if(TextUtils.isEmpty(editText.getText().toString().trim())){
                    editText.setError(context.getString(R.string.this_field_is_required));
                    editText.requestFocus();
                    isValid=false;
                }
            }
        }

        return isValid;
    }

    private boolean validateEmails(EditText... editTextEmails) {
        boolean isValid=true;
        if(editTextEmails!=null){
            for(EditText editText: editTextEmails){
                String email=editText.getText().toString().toLowerCase().trim();
                Matcher matcher=EMAIL_PATTERN.matcher(email);
                if(!matcher.matches()){
                    editText.setError(context.getString(R.string.email_is_not_valid));
                    editText.requestFocus();
                    isValid=false;
                }
            }
        }

        return isValid;
    }

    private boolean validateFullNames(EditText... editTextFullNames) {
        boolean isValid=true;
        if(editTextFullNames!=null){
            for(EditText editText: editTextFullNames){
                String userName=editText.getText().toString().toLowerCase().trim();
                // Names containing Chinese characters pass without the space check.
                if(LanguageUtils.containsChinese(userName)){
                    continue;
                }
                Matcher matcher=FULL_NAME_PATTERN.matcher(userName);
                if(!matcher.matches()){
                    editText.setError(context.getString(R.string.name_and_family_name));
                    editText.requestFocus();
                    isValid=false;
                }
            }
        }

        return isValid;
    }

    private boolean validatePassword(EditText passEditText, EditText passConfirmField) {
        boolean isValid=true;
        if(passEditText!=null){
            String pass=passEditText.getText().toString();
            // Length is checked before the character check; for example, "ab" fails here, and the
            // later checks are skipped because isValid is already false.
            if(pass.length()<6){
                passEditText.setError(String.format(context.getString(R.string.minimum_length), 6));
                passEditText.requestFocus();
                isValid=false;
            }

            Matcher matcher=PASS_PATTERN.matcher(pass);
            if(isValid && !matcher.matches()){
                // The message lists the non-word characters found; for example, "abc!12" meets the
                // minimum length of 6 but fails here and shows "!".
                passEditText.setError(String.format(context.getString(R.string.incorrect_character_detected), pass.replaceAll("\\w", "")));
                passEditText.requestFocus();
                isValid=false;
            }

            if(isValid && passConfirmField!=null){
                // A mismatch is reported on the first password field, not on the confirmation
                // field; with no confirmation field registered, the comparison is skipped.
                if(!pass.equals(passConfirmField.getText().toString())){
                    passEditText.setError(context.getString(R.string.password_do_not_match));
                    passEditText.requestFocus();
                    isValid=false;
                }
            }
        }

        return isValid;
    }
}
