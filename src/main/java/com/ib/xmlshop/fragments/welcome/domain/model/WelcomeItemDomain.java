/*
 * Domain-side copy of one welcome page: foreground image, title, description and background image,
 * filled through the four-argument constructor or field by field.
 */
package com.ib.xmlshop.fragments.welcome.domain.model;

public class WelcomeItemDomain {
  public String image;
  public String title;
  public String description;
  public String bg_image;

  public WelcomeItemDomain() {
  }

  public WelcomeItemDomain(String image, String title, String description, String bg_image) {
    this.image = image;
    this.title = title;
    this.description = description;
    this.bg_image = bg_image;
  }
}
