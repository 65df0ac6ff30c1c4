/*
 * Shows a dialog driven by native code, with a title, a message holding clickable links, and
 * accept and optional decline buttons, reporting each press to native code through a pointer.
 * launch does nothing when the link text and value arrays differ in length; otherwise it posts the
 * work to the main looper so the views are built on the UI thread. Each link replaces the first
 * occurrence of its value in the message and reports its index when clicked.
 */
package com.cysavia.account.rso.android;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.cysavia.pp.sdk.R;

public class MobileUIDialog {
    private static final String TAG = "MobileUIDialog";

    static native boolean onAccept(long ptr);

    static native boolean onDecline(long ptr);

    static native void onLinkClick(long ptr, int id);

    public static void launch(final long ptr, final Context context,
                              final String title, final String message, final String acceptText, final String declineText,
                              final String[] linkTexts, final String[] linkValues) {

        if (linkTexts.length != linkValues.length) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SpannableStringBuilder sb = new SpannableStringBuilder(message);

                // Links are applied in array order, so a later value is searched for in text where
                // earlier values have already been replaced.
                for (int i = 0; i < linkTexts.length; ++i) {
                    setClickable(ptr, i, sb, linkValues[i], linkTexts[i]);
                }

                // The dialog cannot be cancelled, so it closes only when a native handler returns
                // true from a button. The builder would close it after any press, so the buttons'
                // listeners are set on the shown dialog instead.
                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.RSODialogTheme)).setTitle(title).setMessage(sb).setCancelable(false)
                        .setPositiveButton(acceptText, null);
                // An empty decline text leaves the dialog with only the accept button.
                if (declineText.length() > 0) {
                    alert.setNegativeButton(declineText, null);
                }

                final AlertDialog dialog = alert.create();
                dialog.show();

                // The listeners are set after show(), because the dialog's buttons do not exist
                // before it is shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View button) {
                        // If the native method is missing, the error is logged and the dialog
                        // stays open, since nothing else dismisses it.
                        try {
                            if (onAccept(ptr)) {
                                dialog.dismiss();
                            }
                        } catch (UnsatisfiedLinkError e) {
                            Log.e(TAG, "Error finding onAccept handler", e);
                        }
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View button) {
                        try {
                            if (onDecline(ptr)) {
                                dialog.dismiss();
                            }
                        } catch (UnsatisfiedLinkError e) {
                            Log.e(TAG, "Error finding onDecline handler", e);
                        }
                    }
                });

                // LinkMovementMethod makes the ClickableSpans in the message respond to taps.
                TextView messageText = dialog.findViewById(android.R.id.message);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    private static void setClickable(final long ptr, final int index, final SpannableStringBuilder sb, String substring, String linkText) {
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    onLinkClick(ptr, index);
                } catch (UnsatisfiedLinkError e) {
                    Log.e(TAG, "Error finding onLinkClick handler", e);
                }
            }
        };

        // Example: message "Read TERMS now", value "TERMS", text "the terms": indexOf gives 5, the
        // value is replaced, and the span covers 5 to 14. A value that is not found leaves the
        // message unchanged and adds no link.
        final int startPosition = sb.toString().indexOf(substring);
        if (startPosition >= 0) {
            sb.replace(startPosition, startPosition + substring.length(), linkText);
            sb.setSpan(span, startPosition, startPosition + linkText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

}
