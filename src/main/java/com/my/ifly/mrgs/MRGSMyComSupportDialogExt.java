package com.my.ifly.mrgs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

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
        // While FLAG_NOT_FOCUSABLE is set, showing the window does not take focus and reset the
        // system bars; it is cleared after the visibility has been copied.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();

        copySystemUiVisibility();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public MRGSMyComSupportDialogExt(Activity activity, String projectSecret, boolean hwAcceleration)
    {
        super(activity, projectSecret, hwAcceleration);
        mActivity = activity;
    }

    @SuppressLint("NewApi")
    private void copySystemUiVisibility()
    {
        // KitKat is the level where immersive system UI flags first appear, so the copy is done
        // only from there on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(mActivity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
