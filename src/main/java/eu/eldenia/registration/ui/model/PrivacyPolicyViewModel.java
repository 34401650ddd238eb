/*
 * An empty architecture-components ViewModel that adds no state or methods to its base class.
 */
package eu.eldenia.registration.ui.model;

import android.arch.lifecycle.ViewModel;

public final class PrivacyPolicyViewModel extends ViewModel {
}
