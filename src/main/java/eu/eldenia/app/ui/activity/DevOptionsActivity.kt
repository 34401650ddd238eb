/*
 * Shows the developer options screen. It binds a DevOptionsActivityViewModel to the layout, then
 * observes the view model's enabled flag. Each value is copied onto the logging check box, and a
 * true value also requests permission to write to external storage.
 */
package eu.eldenia.app.ui.activity

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.widget.CheckBox
import com.lanreren.deeper.R
import com.lanreren.deeper.databinding.DevOptionsActivityBinding
import eu.eldenia.app.ui.model.DevOptionsActivityViewModel

class DevOptionsActivity : TrackedActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val binding = DataBindingUtil.setContentView<DevOptionsActivityBinding>(this,
        R.layout.dev_options_activity)

    binding.viewModel = DevOptionsActivityViewModel(applicationContext)

    binding.viewModel?.let { model ->
      model.enabledLiveData?.observe(this, Observer {
        if (null == it) return@Observer
        val isChecked = it
        val checkBox = findViewById<CheckBox>(R.id.devLoggingCheckBox)
        checkBox.isChecked = isChecked
        if (isChecked) {
          val perms = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
          // Request code 4 is the code a permission result callback would receive. The request is
          // repeated on every true emission, not only the first.
          ActivityCompat.requestPermissions(this@DevOptionsActivity, perms.toTypedArray(), 4)
        }
      })
    }
  }

  override fun onBackPressed() {
    super.onBackPressed()
    // Plays the slide-back animation pair after super has started finishing the activity.
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
  }

  companion object {

    fun createIntent(context: Context): Intent {
      return Intent(context, DevOptionsActivity::class.java)
    }
  }
}
