/*
 * Lets a screen be told which loading, error and content views to show or hide.
 */
package com.ib.xmlshop.data.model;

public interface LoadCallBacks {

    public void showLoading();

    public void hideLoading();

    public void showLoadingAndContent();

    public void showError();

    public void hideError();

    public void showContent();

    public void hideContent();
}
