/*
 * Process-wide overlay panel with two label lines and a growing message area, which other code
 * shows, fills and dismisses from any thread. Every change is posted to a main-looper Handler, so
 * it runs on the UI thread in call order. show and dismissDelay check getParent, so adding or
 * removing twice does nothing. init must run before getInstance, which otherwise returns null.
 */
package com.alrilor.cup.admin;

import static android.view.WindowManager.LayoutParams.*;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

class FloatWindow extends LinearLayout {

    private static FloatWindow instance;

    private final WindowManager windowManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final TextView labelClientAppVer;
    final TextView labelClientProjectNum;
    final TextView content;

    private FloatWindow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        windowManager = context.getSystemService(WindowManager.class);
        labelClientAppVer = new TextView(context);
        labelClientProjectNum = new TextView(context);
        content = new TextView(context);
        addView(labelClientAppVer);
        addView(labelClientProjectNum);
        addView(content);
    }

    static void init(Context context) {
        instance = new FloatWindow(context);
    }

    static FloatWindow getInstance() {
        return instance;
    }

    void show() {
        handler.post(() -> {
            if (getParent() == null) {
                // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission, and
                // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
                windowManager.addView(this, new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                        TYPE_APPLICATION_OVERLAY, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
            }
        });
    }

    void addContent(String text) {
        // Each call adds one line, and nothing here ever clears the text.
        handler.post(() -> content.append(text + "\n"));
    }

    /**
     * A show called during the delay finds the window still attached and does nothing, so the
     * pending removal still takes it away.
     */
    void dismissDelay(long delayMillis) {
        handler.postDelayed(() -> {
            if (getParent() != null) {
                windowManager.removeView(this);
            }
        }, delayMillis);
    }

    void setLabelClientAppVer(String appVersion) {
        handler.post(() -> labelClientAppVer.setText(appVersion));
    }

    void setLabelClientProjectNum(String projectNum) {
        handler.post(() -> labelClientProjectNum.setText(projectNum));
    }
}
