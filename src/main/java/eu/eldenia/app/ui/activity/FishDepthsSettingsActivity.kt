/*
 * Hosts the fish-depth settings screen and animates the expanding and collapsing of its
 * additional-settings panel. The view model is built with this activity, which implements the view
 * model's AdditionalSettingsAnimation callback, setAnimating. Each call resizes the panel to four
 * heights of the fish-depth-on row. All items are shown when an expand starts, and hidden only
 * when a collapse ends. Settings are saved when the user navigates back.
 */
package eu.eldenia.app.ui.activity

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import com.lanreren.deeper.R
import com.lanreren.deeper.databinding.FishDepthsSettingsActivityBinding
import eu.eldenia.app.ui.model.FishDepthsSettingsActivityViewModel
import eu.eldenia.app.util.ResizeAnimation

class FishDepthsSettingsActivity : TrackedActivity(),
    FishDepthsSettingsActivityViewModel.AdditionalSettingsAnimation {

  private lateinit var additionalSettingslayout: View
  private lateinit var fishDepthOnLayout: View
  private var viewModel: FishDepthsSettingsActivityViewModel? = null
  /**
   * This is true while a resize animation is running, and setAnimating does not start another one
   * while it is set.
   */
  private var animating = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel = FishDepthsSettingsActivityViewModel(this, this)
    val binding = DataBindingUtil.setContentView<FishDepthsSettingsActivityBinding>(this,
        R.layout.fish_depths_settings_activity)

    binding.viewModel = viewModel
    additionalSettingslayout = findViewById(R.id.showFromRootLayout)
    fishDepthOnLayout = findViewById(R.id.fishDepthOnCheckBoxLayout)
  }

  override fun onBackPressed() {
    super.onBackPressed()
    // Saving runs after super.onBackPressed has already begun finishing the activity.
    viewModel?.saveSettings()

    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
  }

  override fun setAnimating(expandingSettings: Boolean) {
    // For example, a 50 px row gives a 200 px target height for the panel.
    val desiredHeight = fishDepthOnLayout.height * 4
    val resizeAnimation = ResizeAnimation(additionalSettingslayout, desiredHeight, expandingSettings)
    // The duration is the number of rows times 60 ms plus 100 ms. Because the target is always
    // four rows, this is 4*60+100 = 340 ms.
    resizeAnimation.duration = (desiredHeight / fishDepthOnLayout.height * 60 + 100).toLong()
    resizeAnimation.setAnimationListener(object : Animation.AnimationListener {

      override fun onAnimationStart(animation: Animation) {
        animating = true
        // Items are shown before the panel grows, so they appear as it opens.
        if (expandingSettings) {
          viewModel?.showAll()
        }
      }

      override fun onAnimationEnd(animation: Animation) {
        animating = false
        // Items are hidden only after the panel has fully shrunk.
        if (!expandingSettings) {
          viewModel?.hideAll()
        }
      }

      override fun onAnimationRepeat(animation: Animation) {

      }
    })

    // The animation is built on every call but started only when none is in progress. The flag
    // itself is set by onAnimationStart, not here.
    if (!animating) {
      additionalSettingslayout.startAnimation(resizeAnimation)
    }
  }

  companion object {

    fun createIntent(context: Context): Intent {
      return Intent(context, FishDepthsSettingsActivity::class.java)
    }
  }
}
