package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.lang.reflect.AccessibleObject;

public class FragmentActivityMessageHandler extends Handler
{
    final FragmentActivity activity;

    public FragmentActivityMessageHandler(FragmentActivity paramFragmentActivity)
    {
        this.activity = paramFragmentActivity;
    }

    /**
     * Code 2 resumes the activity's fragments (mFragments.dispatchResume()) and then runs their
     * pending actions (execPendingActions()). Code 1 calls doReallyStop(false) only while mStopped
     * is set. Any other code goes to Handler's default handling. These members are the support
     * library's own, package-private in android.support.v4.app, so they are reached by their names.
     */
    public void handleMessage(Message paramMessage)
    {
        try
        {
            switch (paramMessage.what)
            {
            default:
                super.handleMessage(paramMessage);
                return;
            case 2:
                Object fragments = open(FragmentActivity.class.getDeclaredField("mFragments")).get(this.activity);
                open(fragments.getClass().getMethod("dispatchResume")).invoke(fragments);
                open(fragments.getClass().getMethod("execPendingActions")).invoke(fragments);
                return;
            case 1:
            }
            if (open(FragmentActivity.class.getDeclaredField("mStopped")).getBoolean(this.activity))
            {
                open(FragmentActivity.class.getDeclaredMethod("doReallyStop", boolean.class)).invoke(this.activity, false);
                return;
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends AccessibleObject> T open(T member)
    {
        member.setAccessible(true);
        return member;
    }
}
