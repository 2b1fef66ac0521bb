// Stand-in for the support library's AlertDialog (shrunk name `d`, builder `d.a_2`): a framework
// android.app.AlertDialog built from the builder's fields.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d extends android.app.AlertDialog {

    d(Context context) {
        super(context);
    }

    /** AlertDialog.Builder. */
    public static class a_2 {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public a_2(Context context) {
            this.context = context;
        }

        /** setTitle. */
        public a_2 a(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        /** setMessage. */
        public a_2 b(int messageRes) {
            message = context.getText(messageRes);
            return this;
        }

        /** setView. */
        public a_2 b(View view) {
            this.view = view;
            return this;
        }

        /** setPositiveButton. */
        public a_2 a(int textRes, DialogInterface.OnClickListener listener) {
            return a(context.getText(textRes), listener);
        }

        /** setPositiveButton. */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** setNegativeButton. */
        public a_2 b(int textRes, DialogInterface.OnClickListener listener) {
            return b(context.getText(textRes), listener);
        }

        /** setNegativeButton. */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** setCancelable. */
        public a_2 a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** create. */
        public d b() {
            d dialog = new d(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /** show: creates the dialog and shows it. */
        public d c() {
            d dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
