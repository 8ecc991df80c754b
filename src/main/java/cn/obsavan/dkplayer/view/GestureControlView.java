/*
 * Shows a centered overlay while the user drags on the video, giving a percentage bar for volume
 * or brightness and a time readout for seeking. The host controller calls attach first, then
 * drives the overlay through the gesture callbacks. onStartSlide hides the other controls and
 * shows the overlay, the change callbacks update icon, text and bar, and onStopSlide fades the
 * overlay out. Separately, onPlayStateChanged hides or shows the whole view by play state.
 */
package cn.obsavan.dkplayer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obsavan.jusou.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IGestureComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class GestureControlView extends FrameLayout implements IGestureComponent {
    /**
     * Set only in attach. onStartSlide uses it to hide the controller's other components.
     */
    public ControlWrapper controlWrapper;
    public LinearLayout centerContainer;
    public ImageView iconView;
    public ProgressBar percentBar;
    public TextView percentText;

    public GestureControlView(Context context) {
        super(context);
        // Starts hidden; onPlayStateChanged decides visibility once a play state arrives.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_gesture_control_view, this, true);
        iconView = findViewById(R.id.iv_icon);
        percentBar = findViewById(R.id.pro_percent);
        percentText = findViewById(R.id.tv_percent);
        centerContainer = findViewById(R.id.center_container);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Play states -1, 0, 1, 2, 5 and 8 hide the whole view; any other state, such as 3, shows
        // it.
        switch (playState) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 5:
            case 8:
                setVisibility(GONE);
                break;
            default:
                setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void onPlayerStateChanged(int playState) {

    }

    @Override
    public void onVolumeChange(int volume) {
        // The bar is made visible again because onPositionChange hides it.
        percentBar.setVisibility(VISIBLE);
        // A volume of 0 or below shows the muted icon. A volume of 40 shows the volume-up icon,
        // the text "40%" and bar progress 40.
        iconView.setImageResource(volume <= 0
                ? R.drawable.dkplayer_ic_action_volume_off
                : R.drawable.dkplayer_ic_action_volume_up);
        percentText.setText(volume + "%");
        percentBar.setProgress(volume);
    }

    @Override
    public void onBrightnessChange(int brightness) {
        // Same layout as the volume case: the value goes to both the text and the bar.
        percentBar.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.dkplayer_ic_action_brightness);
        percentText.setText(brightness + "%");
        percentBar.setProgress(brightness);
    }

    @Override
    public void onStartSlide() {
        // controlWrapper is set only through attach, which must run before the first gesture or this
        // call throws NullPointerException.
        controlWrapper.hide();
        centerContainer.setVisibility(VISIBLE);
        // Alpha is reset because onStopSlide leaves the container faded to 0.
        centerContainer.setAlpha(1f);
    }

    @Override
    public void onPositionChange(int newPosition, int currentPosition, int duration) {
        // Seeking shows no bar, only the icon and the time text.
        percentBar.setVisibility(GONE);
        // Equal positions fall to the rewind icon, since only a strictly later target counts as
        // forward.
        if (newPosition > currentPosition) {
            iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_forward);
        } else {
            iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_rewind);
        }
        // The text is the target time and the total duration, each formatted by
        // PlayerUtils.stringForTime and separated by a slash.
        percentText.setText(String.format("%s/%s", PlayerUtils.stringForTime(newPosition), PlayerUtils.stringForTime(duration)));
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onStopSlide() {
        // Fades to fully transparent over 300 ms. The container is removed from layout only once
        // the animation ends.
        centerContainer.animate().alpha(0f).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        centerContainer.setVisibility(GONE);
                    }
                }).start();
    }
}
