/*
 * Runs the app once for a person to read, with no assertions. It starts the server replacement,
 * routes the JVM to it and opens the launcher activity. It then advances the main looper two
 * seconds so the splash's delayed step fires, opens whatever activity the splash started and
 * prints each visible view. The finally block stops the server whatever happens.
 */
package com.tordarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The start command (README): starts the server replacement, then opens the app from its launcher
 * activity in Robolectric, lets the splash run out and prints each screen and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take a free port, and pointJvmHere then sends the app's host to
        // it, so no app URL has to change.
        AppServer server = AppServer.start(0);
        server.pointJvmHere();
        System.out.println("Server replacement stubs/server/appserver/AppServer answers for app.example on 127.0.0.1:"
                + server.port() + " (HTTPS through 127.0.0.1:" + server.tunnelPort() + ")");
        try {
            // The launcher intent names the splash activity as an explicit component, which open()
            // needs in order to find the class.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = open(launch);
            // idleFor moves the looper's clock forward and runs messages posted with delays of up
            // to two seconds; a plain idle() would run only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Only the first activity the splash started is followed, and null means it started
            // none.
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("After 2 s the splash " + (splash.isFinishing() ? "closes and opens:" : "stays."));
            if (next != null) {
                open(next);
            }
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // Robolectric needs the activity class, so it is loaded by name from the intent. The
        // intent must therefore name its component.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work that setup posted, so the printout shows the views after that first round.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    private static void print(View view, String indent) throws Exception {
        // An invisible view is skipped together with its whole subtree, because this return comes
        // before the recursion below.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (id 0 or less) print with an empty name; the others print their
        // resource entry name, for example web_view.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println(indent + "web page " + id + ": " + url);
            if (url != null) {
                // The shadow WebView renders nothing, so the page is fetched again over HTTP,
                // through the same JVM routing, to print its text.
                try (InputStream in = new URL(url).openStream()) {
                    String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    // Drops script, style and title elements whole (\1 matches the same closing
                    // tag) and turns an input into its placeholder in brackets, so <input
                    // placeholder="Phone"> becomes [Phone]. It then strips the other tags and
                    // collapses runs of whitespace.
                    System.out.println(indent + "  text: " + html.replaceAll("(?s)<(script|style|title).*?</\\1>", " ")
                            .replaceAll("<input[^>]*placeholder=\"([^\"]*)\"[^>]*>", " [$1] ").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
                }
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // TextView also covers buttons and edit fields; one with empty text prints nothing.
            System.out.println(indent + "text " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "image " + id);
        }
        if (view instanceof ViewGroup) {
            // Children get the same indent, so the output is a flat list in depth-first order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
