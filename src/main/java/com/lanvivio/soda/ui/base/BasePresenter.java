/*
 * Base presenter that holds a view between attach and detach and registers with AppStateHolder
 * while attached. Each instance takes a unique id from a static counter. attach must come before
 * detach, because detach cancels the calls in the list that attach creates.
 */
package com.lanvivio.soda.ui.base;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

import com.lanvivio.soda.location.AppStateHolder;

public class BasePresenter<T extends BaseView> {
    private static AtomicInteger idCounter = new AtomicInteger();

    private T view;
    private int presenterId;
    private List<Call> calls;

    public BasePresenter() {
        presenterId = idCounter.incrementAndGet();
    }

    public T getView() {
        return view;
    }

    public void attach(T view) {
        AppStateHolder.getInstance().register(this);
        this.view = view;
        // Each attach starts a new, empty call list.
        calls = new ArrayList<>();
    }

    public void detach() {
        // Calls are cancelled first, then the presenter unregisters and drops the view.
        cancelCalls();
        AppStateHolder.getInstance().unregister(this);
        view = null;
    }

    protected int getPresenterId() {
        return presenterId;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    private void cancelCalls() {
        for (Call call : calls)
            call.cancel();
    }
}
