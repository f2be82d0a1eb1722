// Stand-in for FloatWindow by yhao (com.yhao.floatwindow.FloatWindow): one floating view over all screens.
// build() adds the view through the WindowManager as an application overlay when the overlay permission is
// granted (otherwise PermissionListener.onFail and nothing is shown) and reports onShow; destroy() removes it
// and reports onDismiss. Dragging and the slide/move animations are not played: their settings are kept only.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {
    /**
     * Only one floating window exists at a time here. The library keys its windows by a tag set on
     * the builder, but this stub has no tag setter, so a second build() throws until destroy()
     * runs.
     */
    private static Window current;

    public static B with(Context applicationContext) {
        return new B(applicationContext);
    }

    public static void destroy() {
        Window w = current;
        current = null;
        if (w != null) {
            w.dismiss();
        }
    }

    private static final class Window {
        final WindowManager windowManager;
        final View view;
        final ViewStateListener stateListener;
        boolean showing;

        Window(WindowManager windowManager, View view, ViewStateListener stateListener) {
            this.windowManager = windowManager;
            this.view = view;
            this.stateListener = stateListener;
        }

        void dismiss() {
            if (showing) {
                windowManager.removeView(view);
                showing = false;
            }
            if (stateListener != null) {
                stateListener.onDismiss();
            }
        }
    }

    public static class B {
        private static final int SCREEN_WIDTH = 0;

        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;
        private int moveType;
        private int slideLeftMargin;
        private int slideRightMargin;
        private long moveDuration;
        private TimeInterpolator moveInterpolator;
        private boolean filterShow = true;
        private Class[] filterActivities = new Class[0];
        private boolean desktopShow;
        private ViewStateListener viewStateListener;
        private PermissionListener permissionListener;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            this.width = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            this.height = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setX(int screenType, float ratio) {
            this.x = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            this.y = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.moveDuration = duration;
            this.moveInterpolator = interpolator;
            return this;
        }

        /**
         * Filter and desktopShow settings are only stored here, so the window stays up on every
         * screen. The library shows or hides it as filtered activities and the app's foreground
         * state change.
         */
        public B setFilter(boolean show, Class... activities) {
            this.filterShow = show;
            this.filterActivities = activities;
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            this.viewStateListener = listener;
            return this;
        }

        public B setPermissionListener(PermissionListener listener) {
            this.permissionListener = listener;
            return this;
        }

        public B setDesktopShow(boolean show) {
            this.desktopShow = show;
            return this;
        }

        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            if (current != null) {
                throw new IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow");
            }
            // This stub never asks for the overlay permission, so onSuccess is never called. The
            // library requests the permission and builds the window once it is granted.
            if (!Settings.canDrawOverlays(context)) {
                if (permissionListener != null) {
                    permissionListener.onFail();
                }
                return;
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            lp.format = PixelFormat.RGBA_8888;
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.width = width;
            lp.height = height;
            lp.x = x;
            lp.y = y;
            wm.addView(view, lp);
            Window w = new Window(wm, view, viewStateListener);
            w.showing = true;
            current = w;
            if (viewStateListener != null) {
                viewStateListener.onShow();
            }
        }

        private int screenSize(int screenType) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return screenType == SCREEN_WIDTH ? dm.widthPixels : dm.heightPixels;
        }
    }
}
