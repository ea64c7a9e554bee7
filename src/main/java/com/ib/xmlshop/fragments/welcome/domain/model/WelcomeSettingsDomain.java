/*
 * Domain-side welcome styling: colors stay unparsed strings and sizes plain ints, with no
 * defaults, so unset strings are null and sizes 0.
 */
package com.ib.xmlshop.fragments.welcome.domain.model;

public class WelcomeSettingsDomain {
  public String titleTextColor;
  public String descriptionTextColor;
  public String indicatorSelectedColor;
  public String indicatorColor;
  public String backgroundColor;
  public String skipButtonColor;
  public int titleTextSize;
  public int descriptionTextSize;
  public int skipTextSize;
}
