/*
 * Collects an e-mail address and asks the view model to send a confirmation message to it.
 * onCreate builds the view model from the inherited dispatcher, validator and backend, then binds
 * it with the user name and image taken from the intent. Both the Enter key and the send button go
 * through onSendButtonClicked, which hands the field and its layout to the view model.
 */
package eu.eldenia.registration.ui.activity

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import eu.eldenia.registration.R
import eu.eldenia.registration.databinding.ActivityEmailInputConfirmationBinding
import eu.eldenia.registration.ui.activity.base.BaseLoginActivity
import eu.eldenia.registration.ui.model.EmailInputConfirmationViewModel
import eu.eldenia.registration.ui.model.factory.EmailInputConfirmationFactory

/**
 * Looked up with findViewById on each access, so it only finds the view after setContentView has
 * run in onCreate.
 */
private val EmailInputConfirmationActivity.emailEditText: android.widget.EditText get() = findViewById(R.id.emailEditText)
private val EmailInputConfirmationActivity.emailEditTextInputLayout: eu.eldenia.registration.ui.view.CustomTextInputLayout get() = findViewById(R.id.emailEditTextInputLayout)

/**
 * Handle UI part responsible for sending a confirmation email
 */
class EmailInputConfirmationActivity : BaseLoginActivity() {
    private lateinit var viewModel: EmailInputConfirmationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Either extra is null when the starting intent lacks it, and the value is passed to the
        // binding as is.
        val userName = intent.getStringExtra("userName")
        val imageUrl = intent.getStringExtra("imageUrl")

        viewModel = EmailInputConfirmationFactory(
                dispatcher, mValidator, mUserBackend).create(
                EmailInputConfirmationViewModel::class.java)
        val binding =
                DataBindingUtil.setContentView<ActivityEmailInputConfirmationBinding>(
                        this, R.layout.activity_email_input_confirmation)
        binding.viewModel = viewModel
        binding.userName = userName
        binding.imageUrl = imageUrl

        // Only the key-down of Enter sends and consumes the event. Key-up and every other key
        // return false and fall through to default handling, so one press sends once.
        @Suppress("DEPRECATION")
        emailEditText.setOnKeyListener({ _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER) {
                onSendButtonClicked()
                true
            } else false
        })
    }

    /**
     * Handle click on the send button. Triggers an email send.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onSendButtonClicked(view: View? = null) {
        val emailInput = emailEditText
        // The views themselves are passed, not their text, so reading the input and showing any
        // error are left to sendEmail.
        viewModel.sendEmail(emailInput, emailEditTextInputLayout)
    }

    companion object
}
