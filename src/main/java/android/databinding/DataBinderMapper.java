package android.databinding;

import android.view.View;

import eu.eldenia.registration.R;
import eu.eldenia.registration.databinding.*;

/** What the data-binding compiler generates: finds the binding class of a layout (called by DataBindingUtil). */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent c, View view, int layoutId) {
        if (layoutId == R.layout.activity_login) return new ActivityLoginBinding(c, view);
        if (layoutId == R.layout.merge_login_register_buttons) return new MergeLoginRegisterButtonsBinding(c, view);
        if (layoutId == R.layout.activity_login_with_email) return new ActivityLoginWithEmailBinding(c, view);
        if (layoutId == R.layout.native_login_and_register_layout) return new NativeLoginAndRegisterLayoutBinding(c, view);
        if (layoutId == R.layout.dont_have_account_layout) return new DontHaveAccountLayoutBinding(c, view);
        if (layoutId == R.layout.activity_register) return new ActivityRegisterBinding(c, view);
        if (layoutId == R.layout.activity_reset_password) return new ActivityResetPasswordBinding(c, view);
        if (layoutId == R.layout.activity_revalidate_email) return new ActivityRevalidateEmailBinding(c, view);
        if (layoutId == R.layout.activity_email_input_confirmation) return new ActivityEmailInputConfirmationBinding(c, view);
        if (layoutId == R.layout.fragment_slide_show) return new FragmentSlideShowBinding(c, view);
        if (layoutId == com.lanreren.deeper.R.layout.fish_depths_settings_activity) return new com.lanreren.deeper.databinding.FishDepthsSettingsActivityBinding(c, view);
        if (layoutId == com.lanreren.deeper.R.layout.dev_options_activity) return new com.lanreren.deeper.databinding.DevOptionsActivityBinding(c, view);
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent c, View[] views, int layoutId) {
        return null;
    }
}
