package com.milezo.thebigeat;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
