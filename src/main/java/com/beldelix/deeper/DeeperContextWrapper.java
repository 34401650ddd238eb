package com.beldelix.deeper;

import android.content.Context;
import android.content.ContextWrapper;

public class DeeperContextWrapper extends ContextWrapper {

  public DeeperContextWrapper(Context base) {
    super(base);
  }

  @Override
  public String getPackageName() {
    return "com.lanreren.deeper";
  }
}
