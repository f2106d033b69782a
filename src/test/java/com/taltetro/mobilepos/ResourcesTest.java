/*
 * Inflates every layout resource into a fresh FrameLayout under a real activity's theme, and
 * reports all failures together, each with its innermost cause.
 */
package com.taltetro.mobilepos;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** Every layout of R.layout inflates under the app's theme (custom views, attributes, references). */
    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        // R.layout's public static int fields are the layout IDs, read reflectively so new layouts
        // are covered without being listed.
        for (Field field : R.layout.class.getFields()) {
            try {
                // attachToRoot true with a parent lets layout params and merge roots resolve as
                // they do on screen.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                // Inflation errors wrap the real failure, so the chain is followed to its
                // innermost cause.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(field.getName() + ": " + cause);
            }
        }
        // Failures are collected rather than thrown, so one run lists every broken layout.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
