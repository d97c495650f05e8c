package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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
        switch (paramMessage.what)
        {
        default:
            super.handleMessage(paramMessage);
            return;
        case 2:
            Object fragments = field("mFragments");
            call(fragments, "dispatchResume");
            call(fragments, "execPendingActions");
            return;
        case 1:
        }
        if ((Boolean) field("mStopped"))
        {
            call(this.activity, "doReallyStop", Boolean.FALSE);
            return;
        }
    }

    private Object field(String name)
    {
        try
        {
            Field field = FragmentActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this.activity);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Object target, String name, Object... args)
    {
        try
        {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            {
                for (Method method : c.getDeclaredMethods())
                {
                    if (method.getName().equals(name) && method.getParameterTypes().length == args.length)
                    {
                        method.setAccessible(true);
                        method.invoke(target, args);
                        return;
                    }
                }
            }
            throw new NoSuchMethodException(name);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
