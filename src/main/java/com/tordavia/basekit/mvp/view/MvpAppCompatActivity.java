/*
 * Base activity that builds its presenter by reflection from the subclass's CreatePresenter
 * annotation and binds itself as the presenter's view from onCreate until onDestroy.
 */
package com.tordavia.basekit.mvp.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tordavia.basekit.mvp.factory.CreatePresenter;
import com.tordavia.basekit.mvp.presenter.MvpPresenter;

/**
 * 按@CreatePresenter创建Presenter，onCreate时attach自身，onDestroy时detach
 */
public class MvpAppCompatActivity<V extends MvpView, P extends MvpPresenter<V>> extends AppCompatActivity {
    private P mMvpPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass must carry the annotation; without it annotation is null and the next line
        // throws.
        CreatePresenter annotation = getClass().getAnnotation(CreatePresenter.class);
        try {
            // newInstance needs a public no-argument constructor; its failures surface as
            // RuntimeException.
            mMvpPresenter = (P) annotation.value().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // The activity must itself implement V; the cast is unchecked, so a wrong type shows up
        // only where the presenter uses the view.
        mMvpPresenter.onAttachMvpView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after super.onDestroy, so from then on the presenter's view is null.
        mMvpPresenter.onDetachMvpView();
    }

    public P getMvpPresenter() {
        return mMvpPresenter;
    }
}
