/*
 * Class-level annotation read by reflection at runtime, hence RUNTIME retention; value must name a
 * presenter with a public no-argument constructor.
 */
package com.tordavia.basekit.mvp.factory;

import com.tordavia.basekit.mvp.presenter.MvpPresenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在视图上，指明要创建的Presenter
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CreatePresenter {
    Class<? extends MvpPresenter> value();
}
