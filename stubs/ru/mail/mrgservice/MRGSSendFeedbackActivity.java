// Stand-in for the MRGS SDK's feedback screen (the maker's SDK and its feedback service are not
// available): open() starts this activity, which shows a plain text field for the feedback.
package ru.mail.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

public class MRGSSendFeedbackActivity extends Activity
{
    public void open()
    {
        Context context = MRGService.getAppContext();
        context.startActivity(new Intent(context, MRGSSendFeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(new EditText(this));
    }
}
