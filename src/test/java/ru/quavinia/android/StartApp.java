package ru.quavinia.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (scripts/start.sh): runs the app under Robolectric, its host here, from its
 * launcher or from the activity named as the first argument (extras as key=value, whole numbers as int
 * extras; an argument with "://" is the intent's VIEW data), with the server
 * stand-in (stubs/server) as its API and web site, then prints the texts on screen and in its dialogs, follows up to five
 * screens that the app goes on to (and clicks the views named by -Dstart.click), and saves a screenshot of the last.
 * Not a test: surefire doesn't pick it up by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ServerApplication.class)
public class StartApp {

    public static void main(String[] arguments) {
        System.setProperty("start.args", String.join("\n", arguments));
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String given = System.getProperty("start.args", "");
        String[] args = given.isEmpty() ? new String[0] : given.split("\n");
        android.content.Context context = RuntimeEnvironment.getApplication();
        String user = System.getProperty("start.user"); // signs in first through the login screen, as <user> / <user>-pass
        if (user != null) {
            TestUtil.signIn(user, user + "-pass");
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        }
        Intent intent = args.length > 0
                ? new Intent().setComponent(new ComponentName(context, args[0].startsWith(".") ? "ru.quavinia.android" + args[0] : args[0]))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            System.out.println("Application started: " + context.getClass().getName() + "; no launcher activity yet");
            return;
        }
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            if (args[i].contains("://")) intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(args[i]));
            else if (pair.length > 1 && pair[1].matches("-?\\d{1,9}")) intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            else intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        Activity activity = null;
        int shownDialogs = 0;
        java.util.Deque<String> clicks = new java.util.ArrayDeque<>(java.util.Arrays.asList(System.getProperty("start.click", "").split(",")));
        clicks.remove("");
        for (int hop = 0, hops = 5 + 2 * clicks.size(); intent != null && hop < hops; hop++) { // follows the screens that the app goes on to
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            for (int i = 0; i < 30; i++) { // lets the server's answers arrive and be shown
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
            for (android.app.Dialog dialog : dialogs.subList(shownDialogs, dialogs.size())) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog:");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            shownDialogs = dialogs.size();
            intent = null;
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().startsWith("ru.quavinia.android")) intent = next;
                else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) System.out.println("Goes on outside the app: " + next.getAction() + " " + next.getType());
            }
            if (intent == null && !clicks.isEmpty()) intent = click(activity, clicks.poll());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Clicks the view of that id name (-Dstart.click=a,b: each on the screen the app has come to) and
     * answers a permission that the click asks for as the system does: asks the user, who allows, when the
     * app's manifest requests it on the running SDK, else refuses. Returns the screen the app goes on to.
     */
    private static Intent click(Activity activity, String idName) throws Exception {
        System.out.println("Click: " + idName);
        activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            java.util.List<String> requested = java.util.Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
            int[] answers = new int[asked.requestedPermissions.length];
            for (int i = 0; i < answers.length; i++) {
                boolean allowed = requested.contains(asked.requestedPermissions[i]);
                System.out.println("Permission " + asked.requestedPermissions[i] + (allowed ? ": asked, allowed" : ": refused by the system, not requested by the app"));
                if (allowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions[i]);
                answers[i] = allowed ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
            }
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent() != null ? next : null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
