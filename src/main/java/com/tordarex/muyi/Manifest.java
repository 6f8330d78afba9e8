package com.tordarex.muyi;

public final class Manifest {
  public static final class permission {
    /**
     * The prefix matches APPLICATION_ID ("com.tordarex.xianyi"), not this class's package.
     */
    public static final String JPUSH_MESSAGE = "com.tordarex.xianyi.permission.JPUSH_MESSAGE";
  }
}
