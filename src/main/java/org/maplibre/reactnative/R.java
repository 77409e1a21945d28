package org.maplibre.reactnative;

public final class R {

  public static final class drawable {
    public static int default_marker = 2131231413;
    public static int empty = 2131231419;
    public static int empty_drawable = 2131231420;

    private drawable() {}
  }

  private R() {}
}
