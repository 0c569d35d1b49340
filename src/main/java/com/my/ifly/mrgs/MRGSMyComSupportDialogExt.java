package com.my.ifly.mrgs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import ru.mail.mrgservice.MRGSMyComSupportDialog;

/**
 * Support dialog that copies the activity's system UI visibility, so immersive or fullscreen mode
 * is not dropped when the dialog appears.
 */
public class MRGSMyComSupportDialogExt
        extends MRGSMyComSupportDialog
{
    private Activity mActivity;

    @Override
    public void show()
    {
        // Flag 8 is FLAG_NOT_FOCUSABLE; while it is set, showing the window does not take focus
        // and reset the system bars, and it is cleared after the visibility has been copied.
        getWindow().setFlags(8, 8);
        super.show();

        copySystemUiVisibility();

        getWindow().clearFlags(8);
    }

    public MRGSMyComSupportDialogExt(Activity activity, String projectSecret, boolean hwAcceleration)
    {
        super(activity, projectSecret, hwAcceleration);
        mActivity = activity;
    }

    @SuppressLint("NewApi")
    private void copySystemUiVisibility()
    {
        // API 19 is the level where immersive system UI flags first appear, so the copy is done
        // only from there on.
        if (Build.VERSION.SDK_INT >= 19)
            getWindow().getDecorView().setSystemUiVisibility(mActivity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
