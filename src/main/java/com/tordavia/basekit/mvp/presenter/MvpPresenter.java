/*
 * Base presenter holding one view reference; getMvpView returns null before attach and after
 * detach, so callers must check it.
 */
package com.tordavia.basekit.mvp.presenter;

import com.tordavia.basekit.mvp.view.MvpView;

/**
 * 持有视图的Presenter，视图只在attach与detach之间可用
 */
public class MvpPresenter<V extends MvpView> {
    private V mMvpView;

    public void onAttachMvpView(V mvpView) {
        mMvpView = mvpView;
    }

    public void onDetachMvpView() {
        mMvpView = null;
    }

    public V getMvpView() {
        return mMvpView;
    }
}
