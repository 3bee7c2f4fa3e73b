/*
 * Base for presenters: keeps the view given at construction and collects RxJava subscriptions in
 * one CompositeDisposable so that dispose() cancels them together.
 */
package cn.cynevik.calendar.android.base.response;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BasePresenter implements Presenter {
    private final View2 view;
    private final CompositeDisposable disposables;

    public BasePresenter(View2 view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void dispose() {
        // Once disposed, the composite disposes anything added later at once, so the presenter
        // cannot be reused after this call.
        disposables.dispose();
        disposables.clear();
    }


    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @SuppressWarnings("unchecked")
    protected <TargetView extends View2> TargetView getView() {
        try {
            return (TargetView) view;
        } catch (ClassCastException e) {
            return null;
        }
    }

}
