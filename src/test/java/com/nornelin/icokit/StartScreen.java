/*
 * Starts the server, builds TestActivity under Robolectric and writes the visible view tree under
 * the content frame to standard output, one line per view with two more spaces of indent per
 * level. The server is stopped in finally, so a launch that throws still shuts it down.
 */
package com.nornelin.icokit;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornelin.icokit.view.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Starts the program: starts the stand-in server, launches the launcher TestActivity under
 * Robolectric (the Android host here) and prints what the screen shows. Run by the README's start
 * command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.startForClients();
        try {
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist before they are printed.
            Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            System.out.println("Screen of " + activity.getClass().getName() + ":");
            // android.R.id.content is the frame that holds the activity's own layout, so the
            // window decor above it is left out.
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        } finally {
            server.stop();
        }
    }

    static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // An id with no resource entry, such as one set in code, prints as its number.
                id = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // For example, a visible TextView at depth one with the id entry title and the text Hi
        // prints as: two spaces, then TextView #title "Hi".
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
