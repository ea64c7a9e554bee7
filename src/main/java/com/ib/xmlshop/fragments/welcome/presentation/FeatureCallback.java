/*
 * Hook on the host that WelcomeFragment calls once the user is done with the welcome pages.
 */
package com.ib.xmlshop.fragments.welcome.presentation;

public interface FeatureCallback {
  void skip();
}
