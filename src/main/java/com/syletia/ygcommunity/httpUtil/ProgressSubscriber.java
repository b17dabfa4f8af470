/*
 * Shows a progress dialog that cannot be dismissed by touching outside it, for the life of one
 * subscription, and reports failures with a toast. onStart creates and shows the dialog, and
 * onCompleted or onError dismisses it. onNext only forwards each value to the listener and leaves
 * the dismissal to the terminal call.
 */
package com.syletia.ygcommunity.httpUtil;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import rx.Subscriber;

/** Shows a progress dialog while the call runs, toasts an error, hands the result to the listener. Subscribe on the main thread. */
public class ProgressSubscriber<T> extends Subscriber<T> {
    private final SubscriberOnNextListener<T> listener;
    private final Context context;
    private final String message;
    /**
     * Null until onStart runs; onCompleted and onError rely on it being set by then.
     */
    private ProgressDialog dialog;

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context) {
        this(listener, context, "加载中...");
    }

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context, String message) {
        this.listener = listener;
        this.context = context;
        this.message = message;
    }

    @Override
    public void onStart() {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onCompleted() {
        dialog.dismiss();
    }

    @Override
    public void onError(Throwable e) {
        dialog.dismiss();
        // The toast shows the exception's message, which for a portal failure is the reply's msg.
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(T t) {
        listener.onNext(t);
    }
}
