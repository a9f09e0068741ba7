/*
 * Stand-in for KProgressHUD (com.kaopiz.kprogresshud.KProgressHUD): the library is not served by
 * any registry here. Written from the app's callers only: a dialog with a spinner.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A modal progress dialog: a spinner on a dark rounded box over a dimmed window. */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context mContext;
    private Dialog mDialog;
    private boolean mCancellable = true;
    private float mDimAmount = 0f;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Only SPIN_INDETERMINATE exists, the platform spinner the dialog always shows. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        mCancellable = isCancellable;
        if (mDialog != null) {
            mDialog.setCancelable(isCancellable);
        }
        return this;
    }

    /** The platform spinner turns at its own rate, so the speed is not applied. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    /** How much the window behind the HUD is darkened, 0 (not at all) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        if (mDialog == null) {
            mDialog = buildDialog();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private Dialog buildDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.parseColor("#B0000000"));
        box.setCornerRadius(10 * density);

        FrameLayout container = new FrameLayout(mContext);
        container.setBackground(box);
        container.setPadding(padding, padding, padding, padding);

        ProgressBar spinner = new ProgressBar(mContext);
        spinner.setIndeterminate(true);
        container.addView(spinner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        dialog.setContentView(container);
        dialog.setCancelable(mCancellable);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = mDimAmount;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
        return dialog;
    }
}
