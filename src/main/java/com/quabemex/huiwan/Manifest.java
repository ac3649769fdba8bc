/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.quabemex.huiwan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.quabemex.huiwan.permission.JPUSH_MESSAGE";
  }
}
