/*
 * Lets the user take one photo or pick pictures, and hands the work to other activities through
 * mActivity.startActivityForResult. The results therefore arrive in that activity's
 * onActivityResult, not here. For a photo, the camera writes to the file given in EXTRA_OUTPUT,
 * and the activity must read that location back through getOutputFileUri of the same dialog
 * instance.
 */
package com.welvitor.ui.complaint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;

/**
 * Bottom sheet that takes a photo (result 1068, into getOutputFileUri()) or picks up to maxCount
 * pictures (result 1066).
 */
public class PictureSelectDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private int maxCount;
    private Uri outputFileUri;

    public PictureSelectDialog(Activity activity, int maxCount) {
        super(activity, R.style.other_dialog_style);
        this.mActivity = activity;
        this.maxCount = maxCount;
        setContentView(R.layout.dialog_head_change_pop);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The sheet spans the device width less 40 pixels; for example, 1080 gives 1040.
        lp.width = Utils.getDeviceWidth(activity) - 40;
        window.setAttributes(lp);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.picture).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button closes the sheet first; cancel does nothing more because neither branch
        // matches it.
        dismiss();
        if (v.getId() == R.id.camera) {
            File dir = new File(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System_2C/Images/");
            dir.mkdirs();
            // Named by the current time in milliseconds, so each photo gets a new file; the Uri
            // stays null until the camera button is pressed.
            outputFileUri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            mActivity.startActivityForResult(intent, 1068);
        } else if (v.getId() == R.id.picture) {
            Matisse.from(mActivity).choose(MimeType.ofImage()).maxSelectable(maxCount).forResult(1066);
        }
    }

    public Uri getOutputFileUri() {
        return outputFileUri;
    }
}
