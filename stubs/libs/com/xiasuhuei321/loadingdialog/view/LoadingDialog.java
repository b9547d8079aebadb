// Stand-in for com.xiasuhuei321.loadingdialog.view.LoadingDialog (xiasuhuei321 LoadingDialog),
// which no registry serves: a modal dialog with a spinner and its text, built in code.
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {
    private final Dialog dialog;
    private final TextView text;

    public LoadingDialog(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        box.addView(text);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setLoadingText(String loadingText) {
        text.setText(loadingText);
        return this;
    }

    /** This stand-in has no success animation, so there is nothing to switch off. */
    public LoadingDialog closeSuccessAnim() {
        return this;
    }

    public void show() {
        dialog.show();
    }

    /** Callers close from OkHttp threads too; Dialog.dismiss posts to the dialog's own thread. */
    public void close() {
        dialog.dismiss();
    }
}
