/*
 * Builds and shows a dialog whose message sits in a padded, scrollable, auto-linking text view,
 * titled and labelled from the strings object. A neutral button is always added, and negative and
 * positive buttons are added only when the matching option flags are set. Each button listener
 * receives this runnable, which is why crashlytics and callback are package-visible. run() creates
 * Views from the activity, so it must execute on that activity's UI thread.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.internal.aQ;

final class CrashPromptRunnable implements Runnable {
    private Activity activity;
    final Crashlytics crashlytics;
    final u callback;
    private aQ options;
    private X strings;

    CrashPromptRunnable(Crashlytics crashlytics, Activity activity, u crashCallback, X dialogStrings, aQ dialogOptions) {
        this.crashlytics = crashlytics;
        this.activity = activity;
        this.callback = crashCallback;
        this.strings = dialogStrings;
        this.options = dialogOptions;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        q neutralListener = new q(this);
        float density = this.activity.getResources().getDisplayMetrics().density;
        // The owner derives a pixel padding from the screen density and the value 5; the same
        // helper gives the scroll view's four insets below.
        int padding = Crashlytics.access$2600(this.crashlytics, density, 5);
        TextView textView = new TextView(this.activity);
        // Mask 15 turns on all four Linkify kinds at once (web 1, email 2, phone 4, map 8), so
        // such text in the message becomes tappable.
        textView.setAutoLinkMask(15);
        textView.setText(strings.b());
        textView.setTextAppearance(this.activity, android.R.style.TextAppearance_Medium);
        textView.setPadding(padding, padding, padding, padding);
        textView.setFocusable(false);
        ScrollView scrollView = new ScrollView(this.activity);
        scrollView.setPadding(Crashlytics.access$2600(this.crashlytics, density, 14), Crashlytics.access$2600(this.crashlytics, density, 2), Crashlytics.access$2600(this.crashlytics, density, 10), Crashlytics.access$2600(this.crashlytics, density, 12));
        scrollView.addView(textView);
        // With setCancelable(false) the back key cannot dismiss the dialog, so it closes only
        // through one of its buttons.
        builder.setView(scrollView).setTitle(strings.a()).setCancelable(false).setNeutralButton(strings.c(), neutralListener);
        // The negative button exists only when options.d is true, and the positive button only
        // when options.f is true.
        if (this.options.d) {
            r negativeListener = new r(this);
            builder.setNegativeButton(strings.e(), negativeListener);
        }
        if (this.options.f) {
            s positiveListener = new s(this);
            builder.setPositiveButton(strings.d(), positiveListener);
        }
        builder.show();
    }
}
