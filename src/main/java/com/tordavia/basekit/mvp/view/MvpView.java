package com.tordavia.basekit.mvp.view;

/**
 * 视图层标记接口
 */
public interface MvpView {
}
