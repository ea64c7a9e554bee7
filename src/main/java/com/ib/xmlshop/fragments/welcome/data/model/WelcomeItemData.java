/*
 * Plain holder for one welcome page's foreground image, title, description and background image.
 */
package com.ib.xmlshop.fragments.welcome.data.model;

public class WelcomeItemData {
  public String image;
  public String title;
  public String description;
  public String bg_image;
}
