package com.beldelix.deeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.tagmanager.Container;
import com.google.tagmanager.ContainerOpener;
import com.google.tagmanager.TagManager;
import eu.eldenia.data.preferencies.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

public final class Tags {

  public static final String[] amazonTagNames = new String[] {
      "Amazon_booster4_end_US",
      "Amazon_booster4_end_UK",
      "Amazon_booster4_end_CA",
      "Amazon_booster4_end_DE",
      "Amazon_booster4_end_FR",
      "Amazon_booster4_end_IT",
      "Amazon_booster4_end_ES",
      "Amazon_booster4_end_JP",
      "Amazon_booster4_end_CN",
  };

  static volatile Container container;
  static SharedPreferences preferences;

  public static void init(final Context context) {
    TagManager tagManager = TagManager.getInstance(context);
    preferences = SettingsUtils.INSTANCE.getPreferences(context);
    
    ContainerOpener.openContainer(tagManager, "GTM-XXXXXX", ContainerOpener.OpenType.PREFER_FRESH, null,
        new ContainerOpener.Notifier() {
          @Override
          public void containerAvailable(Container c) {
            if (c != null) {
              container = c;
            }
            
            SharedPreferences.Editor editor = preferences.edit();
            for (String tag : getStoredTagNames()) {
              editor.putString(tag,  container.getString(tag));
            }
            editor.apply();
          }
        });
  }
  
  public static String getTagDate(String tagName) {
    String value = "2015-10-01";
    
    if (container == null) { // container not available yet
      if (!preferences.contains(tagName)) {
        preferences.edit().putString(tagName, value).apply();
        
      } else {
        value = preferences.getString(tagName, value);
      }
      
    } else {
      value = container.getString(tagName);
      preferences.edit().putString(tagName,  value).apply();
    }
    
    return value;
  }
  
  static String[] getStoredTagNames() {
    List<String> names = new ArrayList<>(amazonTagNames.length);
    for (String name : amazonTagNames) {
      if (preferences.contains(name)) {
        names.add(name);
      }
    }
    
    return names.toArray(new String[names.size()]);
  }
}
