/*
 * Maps named placements to Android Gravity flags, each with a text code. A static map built from
 * values() resolves codes, an index lookup follows declaration order, and getNextRotatable picks a
 * random placement different from the current one among those flagged rotatable.
 */
package com.zenveria.android.enums;

import android.view.Gravity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public enum Alignment {

  /**
   * CENTER and the two fill modes pass rotatable=false explicitly. The others take the
   * two-argument constructor, which makes them rotatable only when gravity is non-zero. That
   * leaves eight rotatable: the four sides and four corners.
   */
  CENTER("center", Gravity.CENTER, false),
  TOP("top", Gravity.TOP | Gravity.CENTER_HORIZONTAL),
  RIGHT("right", Gravity.CENTER_VERTICAL | Gravity.END),
  LEFT("left", Gravity.CENTER_VERTICAL | Gravity.START),
  BOTTOM("bottom", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
  TOP_LEFT("topLeft", Gravity.TOP | Gravity.START),
  TOP_RIGHT("topRight", Gravity.TOP | Gravity.END),
  BOTTOM_LEFT("bottomLeft", Gravity.BOTTOM | Gravity.START),
  BOTTOM_RIGHT("bottomRight", Gravity.BOTTOM | Gravity.END),
  ROTATE_CORNERS("rotateCorners", 0),
  RANDOM("random", 0),
  FILL_WIDE("fillWide", Gravity.CENTER, false),
  FILL_DIAGONAL("fillDiagonal", Gravity.CENTER, false);

  /**
   * A holder class means the Random is created only when getNextRotatable first touches it.
   */
  private static class RandomHolder {
    static final Random RANDOM = new Random();
  }

  /**
   * The map is filled in the static block after every constant exists, keyed by code.
   */
  private static final Map<String, Alignment> map = new HashMap<>(Alignment.values().length);

  static {
    for (Alignment type : Alignment.values()) {
      map.put(type.code, type);
    }
  }

  private final String code;
  private final int gravity;
  private final boolean rotatable;

  Alignment(String code, int gravity) {
    this(code, gravity, gravity != 0);
  }

  Alignment(String code, int gravity, boolean rotatable) {
    this.code = code;
    this.gravity = gravity;
    this.rotatable = rotatable;
  }

  public int asGravity() {
    return gravity;
  }

  @Override
  public String toString() {
    return code;
  }

  /**
   * Lookup is exact and case-sensitive, so "topLeft" matches but "topleft" returns the default.
   */
  public static Alignment valueOf(final String code, final Alignment defaultValue) {
    if (code == null) {
      return defaultValue;
    }
    Alignment result = map.get(code);

    return result != null ? result : defaultValue;
  }

  /**
   * The index is the declaration position: 0 gives CENTER, 12 gives FILL_DIAGONAL, and 13 or more
   * gives the default.
   */
  public static Alignment valueOf(int index, Alignment defaultValue) {
    if (index < 0) {
      return defaultValue;
    }

    Alignment[] values = Alignment.values();
    return index < values.length ? values[index] : defaultValue;
  }

  /**
   * Draws uniformly from all 13 constants until one is rotatable and different from current. If
   * current is rotatable, 7 of 13 draws succeed, about 1.9 tries on average.
   */
  public static Alignment getNextRotatable(Alignment current) {
    Alignment alignment;
    Alignment[] values = Alignment.values();
    do {
      alignment = values[RandomHolder.RANDOM.nextInt(values.length)];
    } while (!alignment.rotatable || alignment == current);
    return alignment;
  }

}
