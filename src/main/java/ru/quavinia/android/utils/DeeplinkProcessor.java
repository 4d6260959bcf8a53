/*
 * Maps the path of a deep-link URI to an in-app destination using two ordered lists of regex
 * rules. Legacy rules turn the path into a Bundle whose "page" key, plus "login" for some rules,
 * names the screen; getLegacyBundle returns that bundle. The newer rules start the activities
 * themselves through handleDeeplink. Both lookups scan their list in insertion order and stop at
 * the first rule whose pattern matches. Each rule keeps the Matcher from its last matches call,
 * and toBundle or dispatch read it, so they only run right after a successful matches on the same
 * rule.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.wallet.CashActivity;

public class DeeplinkProcessor {
    /**
     * Created on the first getInstance call; all rules are registered once, in the constructor.
     */
    private static DeeplinkProcessor instance = null;

    @Deprecated
    private List<Rule> rules = new ArrayList<>();
    /**
     * Scanned in insertion order by handleDeeplink, which dispatches only the first match.
     */
    private List<NewRule> newRules = new ArrayList<>();

    @Deprecated
    interface RuleCallback {
        /**
         * Writes extras into the bundle it is given, reading capture groups from matchResult.
         */
        void onMatch(MatchResult matchResult, Bundle bundle);
    }

    interface RuleCallbackListener {
        /**
         * When forceNewTask is true, the listeners here either add FLAG_ACTIVITY_NEW_TASK or build
         * a back stack with TaskStackBuilder before starting the screen.
         */
        void onMatch(Context context, boolean forceNewTask, MatchResult matchResult);
    }

    /**
     * Legacy rule: a matching path is turned into a bundle of extras.
     */
    @Deprecated
    private class Rule {
        private final Pattern pattern;
        private RuleCallback callback;

        /**
         * Matcher from the latest matches call; it stays null until matches runs and is read by
         * toBundle.
         */
        private Matcher m;

        Rule(Pattern pattern, RuleCallback callback) {
            this.pattern = pattern;
            this.callback = callback;
        }

        public boolean matches(Uri uri) {
            Log.d("d", "check: " + uri.getPath());

            m = pattern.matcher(uri.getPath());

            // The patterns are anchored with ^ and $, so find succeeds only when the whole path
            // matches. For example, "/anna/" matches the profile pattern but "/anna/x/" does not.
            return m.find();
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();

            // Without a prior matches call or without a callback, an empty bundle is returned.
            if (m != null && callback != null) {
                MatchResult matchResult = m.toMatchResult();
                callback.onMatch(matchResult, bundle);
            }

            return bundle;
        }
    }

    /**
     * Rule that opens the matching screen itself.
     */
    private class NewRule {
        private final Pattern pattern;
        private RuleCallbackListener listener;

        /**
         * Matcher from the latest matches call, read by dispatch.
         */
        private Matcher m;

        NewRule(Pattern pattern, RuleCallbackListener listener) {
            this.pattern = pattern;
            this.listener = listener;
        }

        boolean matches(Uri uri) {
            Log.d("d", "check: " + uri.getPath());

            m = pattern.matcher(uri.getPath());

            return m.find();
        }

        boolean dispatch(Context context, boolean forceNewTask) {
            // The result is passed straight back by handleDeeplink: true once the listener has
            // run, false when there is no matcher or listener.
            if (m != null && listener != null) {
                MatchResult matchResult = m.toMatchResult();
                listener.onMatch(context, forceNewTask, matchResult);
                return true;
            }
            return false;
        }

    }

    /**
     * Rules that name fixed single-segment paths ("/messages/", "/search/", "/chat/", "/cash/")
     * are added before the catch-all "^/([a-zA-Z0-9]+)/$" profile rule. Otherwise those paths
     * would be read as profile logins.
     */
    private DeeplinkProcessor() {
        addRule(new Rule(Pattern.compile("^/sympathy/received/$"), (matchResult, bundle) -> bundle.putString("page", "sympathy_received")));
        addRule(new Rule(Pattern.compile("^/sympathy/mutual/$"), (matchResult, bundle) -> bundle.putString("page", "sympathy_mutual")));
        // Shared by "/messages/" and "/chat/", which both lead to page "message" with no login.
        RuleCallback callback = (matchResult, bundle) -> bundle.putString("page", "message");

        addRule(new Rule(Pattern.compile("^/messages/$"), callback));
        addRule(new Rule(Pattern.compile("^/search/$"), (matchResult, bundle) -> bundle.putString("page", "search")));

        addRule(new Rule(Pattern.compile("^/chat/$"), callback));

        // For example, "/chat/anna/" gives page "message" with login "anna".
        addRule(new Rule(Pattern.compile("^/chat/([a-zA-Z0-9]+)/$"), (matchResult, bundle) -> {
            bundle.putString("page", "message");
            bundle.putString("login", matchResult.group(1));
        }));

        // For example, "/anna/guests/" gives page "guests" with login "anna".
        addRule(new Rule(Pattern.compile("^/([a-zA-Z0-9]+)/guests/$"), (matchResult, bundle) -> {
            String fromLogin = matchResult.group(1);

            bundle.putString("page", "guests");
            bundle.putString("login", fromLogin);
        }));

        // Unlike the others, this pattern has no trailing slash. For example,
        // "/anna/photos/photo-12" gives page "notification" with login "anna".
        addRule(new Rule(Pattern.compile("^/([a-zA-Z0-9]+)/photos/photo-([0-9]+)$"), (matchResult, bundle) -> {
            String fromLogin = matchResult.group(1);
            String photoId = matchResult.group(2);

            bundle.putString("page", "notification");
            bundle.putString("login", fromLogin);
        }));

        // "/cash/" and "/cash/history/" both lead to page "cash".
        RuleCallback cashCallback = (matchResult, bundle) -> bundle.putString("page", "cash");

        addRule(new Rule(Pattern.compile("^/cash/$"), cashCallback));
        addRule(new Rule(Pattern.compile("^/cash/history/$"), cashCallback));

        // Catch-all for any single alphanumeric segment, kept last so the specific paths above
        // win. For example, "/anna/" gives page "profile" with login "anna".
        addRule(new Rule(Pattern.compile("^/([a-zA-Z0-9]+)/$"), (matchResult, bundle) -> {
            String login = matchResult.group(1);

            bundle.putString("page", "profile");
            bundle.putString("login", login);
        }));


        // An empty path and "/" both open the navigation screen with argument 0 and
        // FLAG_ACTIVITY_CLEAR_TOP, in a new task with forceNewTask.
        addNewRule(new NewRule(Pattern.compile("^$"), (context, forceNewTask, matchResult) -> {
            context.startActivity(NavigationActivity.newTabIntent(context, 0)
                    .setFlags(forceNewTask ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP : Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }));

        addNewRule(new NewRule(Pattern.compile("^/$"), (context, forceNewTask, matchResult) -> {
            context.startActivity(NavigationActivity.newTabIntent(context, 0)
                    .setFlags(forceNewTask ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP : Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }));

        // With forceNewTask, navigation tab 0 is put under the cash screen, so Back from cash
        // returns to navigation.
        addNewRule(new NewRule(Pattern.compile("^/cash/$"), (context, forceNewTask, matchResult) -> {
            if(forceNewTask) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(NavigationActivity.newTabIntent(context, 0));
                stackBuilder.addNextIntent(CashActivity.newIntent(context));
                stackBuilder.startActivities();
            } else {
                CashActivity.start(context);
            }
        }));

        // Same scheme as the cash rule, but with navigation tab 4 under the feedback categories
        // screen.
        addNewRule(new NewRule(Pattern.compile("^/feedback/$"), (context, forceNewTask, matchResult) -> {
            if(forceNewTask) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(NavigationActivity.newTabIntent(context, 4));
                stackBuilder.addNextIntent(FeedbackCategoriesActivity.createIntent(context));
                stackBuilder.startActivities();
            } else {
                FeedbackCategoriesActivity.start(context);
            }
        }));

        addNewRule(new NewRule(Pattern.compile("^/feedback/([0-9]+)/$"), (context, forceNewTask, matchResult) -> {
            String id = matchResult.group(1);
            // The feedback id is not used; the categories list is opened
            if(forceNewTask) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(NavigationActivity.newTabIntent(context, 4));
                stackBuilder.addNextIntent(FeedbackCategoriesActivity.createIntent(context));
                stackBuilder.startActivities();
            } else {
                FeedbackCategoriesActivity.start(context);
            }
        }));

    }

    /**
     * Creates the processor on the first call and returns that same object afterwards.
     */
    public static DeeplinkProcessor getInstance() {
        if (instance == null) instance = new DeeplinkProcessor();
        return instance;
    }

    private void addNewRule(NewRule newRule) {
        newRules.add(newRule);
    }

    @Deprecated
    private void addRule(Rule r) {
        rules.add(r);
    }

    @Deprecated
    public Bundle getLegacyBundle(Uri uri) {
        for (Rule r : rules) {
            if (r.matches(uri)) {
                return r.toBundle();
            }
        }

        return null;
    }

    /**
     * Returns false when no new rule matches. That includes paths handled only by legacy rules,
     * such as "/search/". For example, "/feedback/12/" opens the feedback categories screen and
     * returns true.
     */
    public boolean handleDeeplink(Context context, boolean forceNewTask, Uri uri) {
        for (NewRule r : newRules) {
            if (r.matches(uri)) {
                return r.dispatch(context, forceNewTask);
            }
        }
        return false;
    }
}
