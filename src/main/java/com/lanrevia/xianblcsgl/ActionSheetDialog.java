/*
 * Builds a dialog pinned to the bottom of the screen whose vertical sheet holds tappable text
 * rows, with a cancel row kept last. builder() must run first, because it creates the dialog and
 * the sheet that every other method uses. addSheetItem then inserts rows above the cancel row, and
 * show() displays the dialog. Each item row dismisses the dialog before it passes its number to
 * the listener.
 */
package com.lanrevia.xianblcsgl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从底部弹出的选项菜单：若干选项加一个“取消”
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout sheet;

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        /** which: 选项的序号，从1开始 */
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new dialog and sheet, so items added before a second call are lost. The
     * cancel row is added first so that later items can be inserted in front of it.
     */
    public ActionSheetDialog builder() {
        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.addView(row("取消", Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** 选项加在“取消”之上 */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The cancel row is already a child, so this count is one more than the items added so
        // far. The first item gets which 1 and goes to index 0, and the second gets 2 at index 1,
        // so the cancel row stays last.
        final int which = sheet.getChildCount();
        sheet.addView(row(text, Color.parseColor(color.color), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(which);
            }
        }), which - 1);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView row(String text, int color, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(18);
        row.setGravity(Gravity.CENTER);
        // Converts 14 dp to pixels; at density 2.0 each side gets 28 px.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(listener);
        return row;
    }
}
