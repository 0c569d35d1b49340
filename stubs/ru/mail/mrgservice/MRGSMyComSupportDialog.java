// Stand-in for the MRGS SDK's support dialog (the maker's SDK and its support service are not
// available): a plain dialog; with no support service to reach, it reports the error to the
// listener and, unless the listener takes it, shows the error title, message and button.
package ru.mail.mrgservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class MRGSMyComSupportDialog extends Dialog
{
    public interface MyComListener
    {
        boolean onMyComSupportError(Exception exception);
        void onMyComSupportClose();
    }

    private String mErrorTitle;
    private String mErrorMessage;
    private String mErrorButton;
    private String mCategory;
    private MyComListener mListener;

    public MRGSMyComSupportDialog(Activity activity, String projectSecret, boolean hwAcceleration)
    {
        super(activity);
        if (hwAcceleration)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (mListener != null)
                    mListener.onMyComSupportClose();
            }
        });
    }

    public void setErrorTitle(String title)
    {
        mErrorTitle = title;
    }

    public void setErrorMessage(String message)
    {
        mErrorMessage = message;
    }

    public void setErrorButton(String button)
    {
        mErrorButton = button;
    }

    public void setCategory(String category)
    {
        mCategory = category;
    }

    public void setListener(MyComListener listener)
    {
        mListener = listener;
    }

    public void setFullscreen(boolean fullscreen)
    {
        if (fullscreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Exception error = new IOException("no support service to send the " + mCategory + " request to");
        Log.d("MRGSMyComSupport", error.getMessage());
        if (mListener != null && mListener.onMyComSupportError(error))
        {
            dismiss();
            return;
        }

        setTitle(mErrorTitle);
        TextView message = new TextView(getContext());
        message.setText(mErrorMessage);
        Button button = new Button(getContext());
        button.setText(mErrorButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(message);
        layout.addView(button);
        setContentView(layout);
    }
}
