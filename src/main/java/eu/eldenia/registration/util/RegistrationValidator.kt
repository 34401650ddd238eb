package eu.eldenia.registration.util

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.EditText
import eu.eldenia.registration.R
import eu.eldenia.registration.ui.TextPlaceholder
import eu.eldenia.registration.ui.view.CustomTextInputLayout
import java.util.regex.Pattern

class RegistrationValidator(private val mContext: Context) {
	private var mNotEmptyFields: MutableList<EditText> = mutableListOf()
	private var mEmailFields: MutableList<EditText> = mutableListOf()
	private var mFullNameFields: MutableList<EditText> = mutableListOf()
	private var mPasswordField: EditText? = null
	private var mPasswordConfirmationField: EditText? = null
	private var mIsFocused = false
	private var errorLayouts: MutableList<CustomTextInputLayout> = mutableListOf()

	val isValid: Boolean get() {
		// Infix `and` on Booleans does not short-circuit, so every check runs and all invalid
		// fields get their errors even after an earlier check fails.
		val result = validateNotEmpty(mNotEmptyFields) and
				validateFullNames(mFullNameFields) and
				validateEmails(mEmailFields) and
				validatePassword(mPasswordField, mPasswordConfirmationField)

		// Clearing here makes each isValid call consume its registrations; mIsFocused is reset so
		// the next run can focus a field again.
		mNotEmptyFields.clear()
		mEmailFields.clear()
		mFullNameFields.clear()
		mPasswordField = null
		mPasswordConfirmationField = null
		mIsFocused = false

		return result
	}

	/**
	 * Null fields are skipped, so optional views can be passed without checking them first.
	 */
	fun checkNotEmpty(vararg fields: EditText?): RegistrationValidator {
		fields.forEach {
			if (it != null) {
				mNotEmptyFields.add(it)
			}
		}
		return this
	}

	fun checkEmail(vararg fields: EditText?): RegistrationValidator {
		fields.forEach {
			if (it != null) {
				mEmailFields.add(it)
			}
		}
		return this
	}

	fun checkFullName(vararg fields: EditText?): RegistrationValidator {
		fields.forEach {
			if (it != null) {
				mFullNameFields.add(it)
			}
		}
		return this
	}

	/**
	 * Replaces any earlier pair, because only one password/confirmation pair is kept.
	 */
	fun checkPassword(pass: EditText, passConfirm: EditText): RegistrationValidator {
		mPasswordField = pass
		mPasswordConfirmationField = passConfirm
		return this
	}

	fun setErrorLabels(
			vararg errorLayouts: CustomTextInputLayout?
	): RegistrationValidator {
		this.errorLayouts.addAll(errorLayouts.filterNotNull())
		return this
	}

	/**
	 * The first failing field to call this keeps the focus; later failures only get an error text.
	 */
	private fun focusOn(view: View?) {
		if (view != null && !mIsFocused) {
			view.requestFocus()
			mIsFocused = true
		}
	}

	private fun validateNotEmpty(fields: MutableList<EditText>?): Boolean {
		var valid = true
		fields?.forEach {
			// Trimming every char up to ' ' removes spaces and ASCII control characters, so a
			// field holding only spaces counts as empty.
			if (TextUtils.isEmpty(it.text.toString().trim { c -> c <= ' ' })) {
				it.error = mContext.getString(R.string.this_field_is_required)
				focusOn(it)
				valid = false
			}
		}
		return valid
	}

	private fun validateEmails(emails: MutableList<EditText>?): Boolean {
		var valid = true
		emails?.forEach {
			// Input is lower-cased and trimmed before matching, so surrounding spaces do not fail
			// the check.
			if (!Patterns.EMAIL_ADDRESS.matcher(it.text.toString().lowercase().trim { c -> c <= ' ' }).matches()) {
				it.error = mContext.getString(R.string.email_is_not_valid)
				focusOn(it)
				valid = false
			}
		}
		return valid
	}

	private fun validateFullNames(fullNames: MutableList<EditText>?): Boolean {
		var valid = true

		fullNames?.forEach {
			val fullName = it.text.toString().lowercase().trim { c -> c <= ' ' }
			// The pattern matches if any forbidden character appears anywhere in the name.
			if (NOT_ALLOWED_CHARACTERS_PATTERN.matcher(fullName).matches()) {
				// Removing single backslashes from the regex source turns "\(\)" into "()", so the
				// message lists the plain characters.
				it.error = String.format(mContext.getString(R.string.incorrect_character_detected),
						NOT_ALLOWED_CHARACTERS.replace("\\\\".toRegex(), ""))
				focusOn(it)
				valid = false
			} else if (!LanguageUtils.hasChineseCharacter(fullName)) {
				val name = FullName.parse(fullName)
				// A parsed name with no last name fails, so a single word is rejected.
				if (name.lastName.isEmpty()) {
					it.error = mContext.getString(TextPlaceholder.name_and_family_name)
					focusOn(it)
					valid = false
				} else if (name.firstName.length > 60 || name.lastName.length > 60) {
					it.error = String.format(mContext.getString(R.string.name_exceeded_limit), 60.toString())
					focusOn(it)
					valid = false
				}
			}
		}

		return valid
	}

	private fun validatePassword(password: EditText?, passwordConfirm: EditText?): Boolean {
		var valid = true
		if (password != null) {
			val passwordValue = password.text.toString()
			var errorMessage = ""
			when {
				// The length check comes first, so the blank branch only catches passwords of at
				// least six whitespace characters.
				passwordValue.length < 6 -> {
					errorMessage = String.format(mContext.getString(R.string.minimum_length), 6)
					password.error = errorMessage
					focusOn(password)
					valid = false
				}
				password.text.isBlank() -> {
					password.error = mContext.getString(R.string.this_field_is_required)
					focusOn(password)
					valid = false
				}
			}
			// Matching is only checked once the password itself passes, so just one password error
			// is shown at a time.
			if (valid && passwordValue != passwordConfirm?.text.toString()) {
				passwordConfirm?.error = mContext.getString(R.string.password_do_not_match)
				focusOn(passwordConfirm)
				valid = false
			}
		}
		return valid
	}

	companion object {
		private const val NOT_ALLOWED_CHARACTERS = "!`@#$%^&*\\(\\)+=\\[\\]\\;,/\\{\\}|\":<>?~_"
		private val NOT_ALLOWED_CHARACTERS_PATTERN = Pattern.compile("^.*[!`@#$%^&*\\(\\)+=\\[\\]\\;,/\\{\\}|\":<>?~_].*$")
	}
}
