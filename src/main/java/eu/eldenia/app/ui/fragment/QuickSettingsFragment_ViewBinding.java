/*
 * Looks up every view the fragment marks with @BindView in the inflated layout and stores it in
 * the matching field; ButterKnife.bind(this, rootView) in the fragment creates this class by its
 * name. unbind nulls each of those fields again and can succeed only once per instance.
 */
package eu.eldenia.app.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanreren.deeper.R;

import eu.eldenia.app.ui.view.SlidingSwitchLayout;

public class QuickSettingsFragment_ViewBinding implements Unbinder {
  private QuickSettingsFragment target;

  public QuickSettingsFragment_ViewBinding(QuickSettingsFragment target, View source) {
    this.target = target;

    // Every lookup is required: Utils throws an IllegalStateException naming the field when the id
    // is absent, and the typed variant also throws when the view is not of the given class.
    target.layoutOnlyInProPoPlus = Utils.findRequiredViewAsType(source, R.id.options_only_in_pro_layout, "field 'layoutOnlyInProPoPlus'", LinearLayout.class);
    target.visualizationGroup = Utils.findRequiredViewAsType(source, R.id.option_visualization, "field 'visualizationGroup'", SlidingSwitchLayout.class);
    target.modeGroup = Utils.findRequiredViewAsType(source, R.id.option_mode, "field 'modeGroup'", SlidingSwitchLayout.class);
    target.frequencyGroup = Utils.findRequiredViewAsType(source, R.id.option_frequency, "field 'frequencyGroup'", SlidingSwitchLayout.class);
    target.falconFrequencyLayout = Utils.findRequiredViewAsType(source, R.id.falconFrequencyLayout, "field 'falconFrequencyLayout'", SlidingSwitchLayout.class);
    target.sensitivity = Utils.findRequiredViewAsType(source, R.id.option_sensitivity, "field 'sensitivity'", SeekBar.class);
    target.sensitivityLabel = Utils.findRequiredViewAsType(source, R.id.value_sensitivity, "field 'sensitivityLabel'", TextView.class);
    target.fishIcons = Utils.findRequiredViewAsType(source, R.id.option_visualization_fishes, "field 'fishIcons'", CheckBox.class);
    target.visualizationTitle = Utils.findRequiredViewAsType(source, R.id.title_visualization, "field 'visualizationTitle'", TextView.class);
    target.visualizationInfo = Utils.findRequiredView(source, R.id.title_visualization_info, "field 'visualizationInfo'");
    target.sensitivityTitle = Utils.findRequiredView(source, R.id.title_sensitivity, "field 'sensitivityTitle'");
    target.separator1 = Utils.findRequiredView(source, R.id.separator1, "field 'separator1'");
    target.separator3 = Utils.findRequiredView(source, R.id.separator3, "field 'separator3'");
    target.beamAngleLabel = Utils.findRequiredViewAsType(source, R.id.beamAngleLabel, "field 'beamAngleLabel'", TextView.class);
    target.blurBackground = Utils.findRequiredView(source, R.id.blurBackground, "field 'blurBackground'");
    target.shallowModeText = Utils.findRequiredViewAsType(source, R.id.shallowModeText, "field 'shallowModeText'", TextView.class);
  }

  @Override
  public void unbind() {
    QuickSettingsFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fragment reference is cleared before its fields so this binding holds nothing
    // afterwards.
    this.target = null;

    target.layoutOnlyInProPoPlus = null;
    target.visualizationGroup = null;
    target.modeGroup = null;
    target.frequencyGroup = null;
    target.falconFrequencyLayout = null;
    target.sensitivity = null;
    target.sensitivityLabel = null;
    target.fishIcons = null;
    target.visualizationTitle = null;
    target.visualizationInfo = null;
    target.sensitivityTitle = null;
    target.separator1 = null;
    target.separator3 = null;
    target.beamAngleLabel = null;
    target.blurBackground = null;
    target.shallowModeText = null;
  }
}
