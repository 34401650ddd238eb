/*
 * Binds the nine view fields of AccountsActivity from a source by numeric id, and clears them
 * again. Both methods touch the same nine fields, so adding or removing a bound view means
 * changing inject, reset and the matching annotated field in AccountsActivity together.
 */
package com.lanreren.deeper.ui;

import butterknife.ButterKnife.Finder;

public class AccountsActivity$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description when a view is absent, and each
   * result is cast to the field's widget type, so a view of another type throws
   * ClassCastException.
   */
  public static void inject(Finder finder, final com.lanreren.deeper.ui.AccountsActivity target, Object source) {
    target.deeperStatus = (android.widget.TextView) finder.findRequiredView(source, 2131558504, "field 'deeperStatus'");
    target.facebookStatus = (android.widget.TextView) finder.findRequiredView(source, 2131558507, "field 'facebookStatus'");
    target.googleStatus = (android.widget.TextView) finder.findRequiredView(source, 2131558510, "field 'googleStatus'");
    target.loginWithNativeBtn = (android.widget.Button) finder.findRequiredView(source, 2131558505, "field 'loginWithNativeBtn'");
    target.loginWithFacebookBtn = (android.widget.Button) finder.findRequiredView(source, 2131558508, "field 'loginWithFacebookBtn'");
    target.loginWithGoogleBtn = (android.widget.Button) finder.findRequiredView(source, 2131558511, "field 'loginWithGoogleBtn'");
    target.loginWithNativeRootLayout = (android.widget.RelativeLayout) finder.findRequiredView(source, 2131558503, "field 'loginWithNativeRootLayout'");
    target.loginWithFacebookRootLayout = (android.widget.RelativeLayout) finder.findRequiredView(source, 2131558506, "field 'loginWithFacebookRootLayout'");
    target.loginWithGoogleRootLayout = (android.widget.RelativeLayout) finder.findRequiredView(source, 2131558509, "field 'loginWithGoogleRootLayout'");
  }

  /**
   * Sets every bound field to null so the activity holds no view references; they must be injected
   * again before any use.
   */
  public static void reset(com.lanreren.deeper.ui.AccountsActivity target) {
    target.deeperStatus = null;
    target.facebookStatus = null;
    target.googleStatus = null;
    target.loginWithNativeBtn = null;
    target.loginWithFacebookBtn = null;
    target.loginWithGoogleBtn = null;
    target.loginWithNativeRootLayout = null;
    target.loginWithFacebookRootLayout = null;
    target.loginWithGoogleRootLayout = null;
  }
}
