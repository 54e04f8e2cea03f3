package com.welvitor.level1.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.level1.R;

/**
 * Toasts and the loading dialog.
 */
public class PromptUtils {

    public static final PromptUtils instance = new PromptUtils();

    private PromptUtils() {
    }

    public void displayToastString(Context context, boolean isLong, String msg) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with a turning image above the message. The caller shows and dismisses it.
     */
    public Dialog createLoadingDialog(Context context, String message) {
        View view = View.inflate(context, R.layout.layout_prompt_loading, null);
        ImageView image = (ImageView) view.findViewById(R.id.loading_img);
        TextView text = (TextView) view.findViewById(R.id.loading_tv);
        // Built here rather than read from R.anim: aapt v1 can't give anims level1's numbers.
        Animation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        image.startAnimation(animation);
        text.setText(message);

        Dialog dialog = new Dialog(context, R.style.prompt_loading_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        return dialog;
    }
}
