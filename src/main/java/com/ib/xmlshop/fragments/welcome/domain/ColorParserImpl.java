/*
 * Parses with Color.parseColor and substitutes opaque black whenever parsing throws, such as on a
 * malformed string.
 */
package com.ib.xmlshop.fragments.welcome.domain;

import android.graphics.Color;

public class ColorParserImpl implements ColorParser {
  @Override
  public int parseColor(String hex) {
    try {
      return Color.parseColor(hex);
    } catch (Exception e) {
      return Color.BLACK;
    }
  }
}
