/*
 * Implements the load-state callbacks by toggling the visibility of three supplied views: loading,
 * error and content. Each method changes only one view, so callers must pair show and hide calls
 * themselves. Hiding uses GONE, so a hidden view takes no layout space. showLoadingAndContent does
 * nothing, and none of the views may be null.
 */
package com.ib.xmlshop.data.model;

import android.view.View;

public class DefaultLoadCallback implements LoadCallBacks {
    private View loading;
    private View error;
    private View content;
    public DefaultLoadCallback(View loading,View error,View content){
        this.loading = loading;
        this.error =error;
        this.content = content;
    }
    @Override
    public void showLoadingAndContent() {

    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        content.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        error.setVisibility(View.GONE);
    }
}
