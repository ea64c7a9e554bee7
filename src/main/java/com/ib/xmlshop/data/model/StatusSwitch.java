/*
 * Turns a loading status into show and hide calls on a LoadCallBacks target. A screen can then
 * switch between content, loading indicator and error view with one call.
 */
package com.ib.xmlshop.data.model;

public class StatusSwitch {

    LoadCallBacks callBacks;

    public StatusSwitch(LoadCallBacks callBacks) {
        this.callBacks = callBacks;
    }

    public void showSuccess() {
        callBacks.showContent();
        callBacks.hideLoading();
        callBacks.hideError();
    }

    public void showError() {
        callBacks.showError();
        callBacks.hideContent();
        callBacks.hideLoading();
    }

    public void showLoading() {
        callBacks.hideContent();
        callBacks.showLoading();
        callBacks.hideError();
    }

    /**
     * Unlike the other states, content stays visible while loading is shown through
     * showLoadingAndContent.
     */
    public void showContentAndLoading() {
        callBacks.hideError();
        callBacks.showContent();
        callBacks.showLoadingAndContent();
    }

    public void performAction(LoadingStatus status) {
        // A null status is ignored, and a status with no case below changes nothing.
        if (status == null)
            return;

        switch (status){
            case SHOW_CONTENT:
                showSuccess();
                break;
            case LOADING:
                showLoading();
                break;
            case ERROR:
                showError();
                break;
            case LOADING_AND_CONTENT:
                showContentAndLoading();
                break;
        }
    }
}
