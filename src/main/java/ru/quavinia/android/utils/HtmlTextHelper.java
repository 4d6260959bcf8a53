/*
 * Cleans up server HTML, then renders it into an HtmlTextView either at once on the caller's
 * thread or through an AsyncTask on the thread pool. The synchronous path sets the text itself and
 * enables link clicks. The async path hands the parsed Spanned to an AsyncComplete callback.
 * setHtml and setHtmlWithContext clean the HTML the same way. They differ in whether the async
 * result is set on the view and which context loads images.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import ru.quavinia.android.views.HtmlTagHandler;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.views.UrlImageGetter;

public final class HtmlTextHelper {
    public interface AsyncComplete {
        void onComplete(TextView view, Spanned result);
    }

    public static void setHtml(
            Activity activity,
            HtmlTextView view,
            String html,
            boolean async,
            AsyncComplete complete) {

        String sanitized = SmileUtils.replaceSmiles(html)
                .replaceAll("<div class=\"media\"></div>", "")
                .replaceAll("href=\"/redirect/", "href=\"https://")
                .replaceAll("href=\"#\"", "")
                .replaceAll("src=\"/preview", "src=\"https://dating.example/preview")
                .replaceAll("onclick=\"[^\"]*\"", "")
                .replaceAll("href=\"/", "href=\"https://dating.example/");

        // In async mode this helper never calls setText. The text appears only if the complete
        // callback sets it.
        if (async) {
            LoadHtmlIntoTextView loadHtmlIntoTextView = new LoadHtmlIntoTextView(activity, view, sanitized, complete);
            loadHtmlIntoTextView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Spanned spanned = Html.fromHtml(sanitized, new UrlImageGetter(view, activity), null);
            // An empty parse result leaves the view's previous text in place.
            if (spanned.length() > 0) {
                view.setText(spanned);
            }

            // Needed for links in the Spanned to respond to taps.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void setHtmlWithContext(
            Context context,
            HtmlTextView tv,
            String html,
            boolean async,
            AsyncComplete complete) {

        // Same rewriting steps, in the same order, as setHtml.
        String sanitized = SmileUtils.replaceSmiles(html)
                .replaceAll("<div class=\"media\"></div>", "")
                .replaceAll("href=\"/redirect/", "href=\"https://")
                .replaceAll("href=\"#\"", "")
                .replaceAll("src=\"/preview", "src=\"https://dating.example/preview")
                .replaceAll("onclick=\"[^\"]*\"", "")
                .replaceAll("href=\"/", "href=\"https://dating.example/");

        if (async) {
            // The parsed text is set on the view before complete runs.
            LoadHtmlIntoTextView loadHtmlIntoTextView = new LoadHtmlIntoTextView(null, tv, sanitized, (view, result) -> {
                view.setText(result);
                if (complete != null) complete.onComplete(view, result);
            });
            loadHtmlIntoTextView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Images are loaded through the plain Context here instead of an Activity.
            Spanned spanned = Html.fromHtml(sanitized, new UrlImageGetter(tv, context), null);
            if (spanned.length() > 0) {
                tv.setText(spanned);
            }

            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Parses the HTML off the UI thread and delivers the Spanned to the callback in onPostExecute.
     */
    static class LoadHtmlIntoTextView extends AsyncTask<Void, Void, Spanned> {
        private HtmlTextView view;
        private String html;
        private Activity activity;
        private Html.ImageGetter imageGetter;
        private AsyncComplete callback;

        LoadHtmlIntoTextView(Activity activity, HtmlTextView view, String html, AsyncComplete callback) {
            this.view = view;
            this.html = html;
            // The image getter is built with the given activity, which is null when the task comes
            // from setHtmlWithContext.
            this.imageGetter = new UrlImageGetter(view, activity);
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected Spanned doInBackground(Void... params) {
            // Runs on a pool thread. Unlike the synchronous paths, which pass a null tag handler,
            // it passes an HtmlTagHandler.
            return Html.fromHtml(html, imageGetter, new HtmlTagHandler());
        }

        @Override
        protected void onPostExecute(final Spanned result) {
            super.onPostExecute(result);

            // With a null activity the callback runs here, already on the UI thread.
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                        // at once.
                        if (callback != null) callback.onComplete(view, result);
                    }
                });
            else if (callback != null) callback.onComplete(view, result);
        }
    }
}
