/*
 * Keeps a stack of ContentViews and shows only the top one, full size, in a FrameLayout that
 * attach installs as the activity's content, so attach must run before next or back. Pushing
 * pauses the old top; popping pauses and destroys the removed view, then resumes the new top.
 */
package im.getsocial.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.getsocial.sdk.UI.ContentView;

import java.util.ArrayList;

/**
 * Shows ContentViews in the host Activity's window as one stack; call it on the main thread.
 */
public class Controller {
    private final ArrayList<ContentView> stack = new ArrayList<ContentView>();
    private FrameLayout frameLayout;

    public void post(Runnable runnable) {
        // A new Handler on the main looper, so the runnable runs on the UI thread whatever thread
        // posts it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void attach(Activity activity) {
        frameLayout = new FrameLayout(activity);
        activity.setContentView(frameLayout);
        stack.clear();
    }

    public void next(ContentView view) {
        ContentView current = getCurrentView();
        if (current != null) {
            current.onPause();
        }
        stack.add(view);
        show(view);
    }

    public boolean back() {
        // The bottom view is never popped; false tells the caller nothing was done.
        if (stack.size() < 2) {
            return false;
        }
        ContentView top = stack.remove(stack.size() - 1);
        top.onPause();
        top.onDestroy();
        show(getCurrentView());
        return true;
    }

    public void onNetworkStateChanged(final boolean connected) {
        post(new Runnable() {
            @Override
            public void run() {
                // The current view is read when the runnable runs, not when the change was
                // reported.
                ContentView current = getCurrentView();
                if (current != null) {
                    current.onNetworkStateChanged(connected);
                }
            }
        });
    }

    public ContentView getCurrentView() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void show(ContentView view) {
        // Clearing first keeps exactly one ContentView in the frame.
        frameLayout.removeAllViews();
        frameLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.onResume();
    }
}
