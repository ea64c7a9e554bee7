/*
 * Contract for turning a color string such as "#8f8f8f" into a packed ARGB color int.
 */
package com.ib.xmlshop.fragments.welcome.domain;

public interface ColorParser {
  int parseColor(String hex);
}
