package com.zalrivo.mobvdt200.fragment.controller;

import com.zalrivo.mobvdt200.fragment.presenter.EmptyContract.EmptyPresenter;

/**
 * Does nothing.
 */
public class EmptyPresenterImpl implements EmptyPresenter {

    public EmptyPresenterImpl() {
    }

    /**
     * Nothing is held, so there is nothing to start.
     */
    @Override
    public void start() {

    }
}
