package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

public class FragmentActivityMessageHandler extends Handler
{
    final FragmentActivity activity;

    public FragmentActivityMessageHandler(FragmentActivity paramFragmentActivity)
    {
        this.activity = paramFragmentActivity;
    }

    /**
     * Code 2 calls m() and then e() on b. Code 1 calls a(false) only when e is set. Any other code
     * goes to Handler's default handling.
     */
    public void handleMessage(Message paramMessage)
    {
        switch (paramMessage.what)
        {
        default:
            super.handleMessage(paramMessage);
            return;
        case 2:
            this.activity.b.m();
            this.activity.b.e();
            return;
        case 1:
        }
        if (this.activity.e)
        {
            this.activity.a(false);
            return;
        }
    }
}
