// Stand-in for material-dialogs' MaterialDialog: a framework android.app.AlertDialog built from
// the Builder's title, content or single-choice items, up to three buttons with their callbacks,
// and cancel settings.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/**
 * In material-dialogs a MaterialDialog is itself a Dialog; this class only wraps a framework
 * AlertDialog, so it can't be passed where a Dialog is expected and it has the framework dialog's
 * look.
 */
public class MaterialDialog {

    /** Called when a button is pressed. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /** Called with the chosen item of a single-choice list. */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final Builder builder;
    private final AlertDialog dialog;
    private int selectedIndex;

    private MaterialDialog(Builder builder) {
        this.builder = builder;
        this.selectedIndex = builder.selectedIndex;
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.content);
        if (builder.items != null) {
            // Items always appear here as a radio list, even without itemsCallbackSingleChoice,
            // while material-dialogs shows items that have no choice callback as a plain list.
            alert.setSingleChoiceItems(builder.items, builder.selectedIndex, this::onItemTapped);
        }
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, (d, w) -> onPositive());
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText,
                    (d, w) -> call(builder.onNegative, DialogAction.NEGATIVE));
        }
        if (builder.neutralText != null) {
            alert.setNeutralButton(builder.neutralText,
                    (d, w) -> call(builder.onNeutral, DialogAction.NEUTRAL));
        }
        dialog = alert.create();
        // In this order, since allowing a cancel by an outside touch also makes a dialog
        // cancelable.
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.setCancelable(builder.cancelable);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** The chosen item of the single-choice list, -1 for none. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * With a positive button the tap only selects, and the choice is reported when that button
     * is pressed; without one the tap is the choice: the dialog closes and reports it.
     */
    private void onItemTapped(DialogInterface d, int which) {
        selectedIndex = which;
        if (builder.positiveText == null) {
            dialog.dismiss();
            sendSingleChoice(itemView(which));
        }
    }

    private void onPositive() {
        if (builder.singleChoiceCallback != null) {
            sendSingleChoice(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        call(builder.onPositive, DialogAction.POSITIVE);
    }

    private void sendSingleChoice(View view) {
        CharSequence text = selectedIndex >= 0 && selectedIndex < builder.items.length
                ? builder.items[selectedIndex] : null;
        builder.singleChoiceCallback.onSelection(this, view, selectedIndex, text);
    }

    private View itemView(int position) {
        ListView listView = dialog.getListView();
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    private void call(SingleButtonCallback callback, DialogAction which) {
        if (callback != null) {
            callback.onClick(this, which);
        }
    }

    /** Collects the dialog's parts; build() builds it, show() builds and shows it. */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private ListCallbackSingleChoice singleChoiceCallback;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private SingleButtonCallback onNeutral;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }
        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }
        public Builder items(List<? extends CharSequence> items) {
            this.items = items.toArray(new CharSequence[0]);
            return this;
        }

        /** The preselected index and the callback for the choice. */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }
        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }
        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }
        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }
        public Builder neutralText(CharSequence neutralText) {
            this.neutralText = neutralText;
            return this;
        }
        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }
        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }
        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }
        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /** Builds the dialog and shows it. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
