// Stand-in for ExoPlayer 2's StyledPlayerView: a FrameLayout holding the player and the controller
// settings; the controller is not drawn, its shown/hidden state is kept and reported.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class StyledPlayerView extends FrameLayout {
    public interface ControllerVisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    // The main looper, so the controller hides even while the view is not attached.
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable hide = this::hideController;
    private Player player;
    private ControllerVisibilityListener visibilityListener;
    private boolean useController = true, controllerAutoShow = true, controllerVisible;
    private int controllerShowTimeoutMs = 5000;

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Only stores the player, unlike ExoPlayer, which requires the main thread and attaches the
     * player's video output.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) hideController();
    }

    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        visibilityListener = listener;
    }

    // No video surface is drawn.
    public View getVideoSurfaceView() {
        return null;
    }

    // Shows the controller, which hides itself after controllerShowTimeoutMs (0 or less: never).
    public void showController() {
        if (!useController) return;
        main.removeCallbacks(hide);
        if (controllerShowTimeoutMs > 0) main.postDelayed(hide, controllerShowTimeoutMs);
        setControllerVisible(true);
    }

    private void hideController() {
        main.removeCallbacks(hide);
        setControllerVisible(false);
    }

    private void setControllerVisible(boolean visible) {
        if (visible == controllerVisible) return;
        controllerVisible = visible;
        if (visibilityListener != null) visibilityListener.onVisibilityChanged(visible ? View.VISIBLE : View.GONE);
    }

    // A tap toggles the controller.
    @Override
    public boolean performClick() {
        super.performClick();
        if (controllerVisible) hideController();
        else showController();
        return true;
    }
}
