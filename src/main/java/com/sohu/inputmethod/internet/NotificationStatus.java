/*
 * Posts and cancels the app's status-bar notifications. One is a new-version notice with a fixed
 * id, and tapping it broadcasts to AutoUpgradeReceiver. The others go through tagged notify and
 * cancel helpers. A static initializer looks up NotificationManager's notify and cancel methods by
 * reflection, preferring the tag-and-id forms and falling back to the id-only forms, and the two
 * helpers invoke whichever pair was found. The public flag newSoftwareNotified records whether the
 * upgrade notice is currently posted.
 */
package com.sohu.inputmethod.internet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationStatus {
    private static Method notifyMethod = null;
    private static Method cancelMethod = null;
    /**
     * Set true by updateFindNewSoftwareNotify and false by clearNotify, so it tracks the upgrade
     * notice with id 3.
     */
    public static boolean newSoftwareNotified = false;

    static {
        if (notifyMethod == null || cancelMethod == null) {
            try {
                // The tagged signatures are tried first. If either lookup fails, both fields are
                // reassigned to the id-only forms, so the two fields come from the same style.
                notifyMethod = NotificationManager.class.getMethod("notify", String.class, int.class, Notification.class);
                cancelMethod = NotificationManager.class.getMethod("cancel", String.class, int.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                try {
                    notifyMethod = NotificationManager.class.getMethod("notify", int.class, Notification.class);
                    cancelMethod = NotificationManager.class.getMethod("cancel", int.class);
                } catch (NoSuchMethodException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 清除通知
     */
    public static void clearNotify(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 is the id updateFindNewSoftwareNotify posts with, so this removes the upgrade
        // notice.
        nm.cancel(3);
        newSoftwareNotified = false;
    }

    public static void clearThemeNotify(Context context) {
    }

    /**
     * 当有新版本升级的时候显示升级通知
     */
    public static void updateFindNewSoftwareNotify(Context context, String newSoftwareInfo) {
        CharSequence title;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, AutoUpgradeReceiver.class);
        intent.setAction("sogou.action.newsoftware");

        // Null or empty info leaves the extra unset rather than sending an empty tip.
        if (newSoftwareInfo != null && !newSoftwareInfo.equals("")) {
            intent.putExtra("sogou.upgrade.tips", newSoftwareInfo);
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        title = context.getString(R.string.sum_new_software_tips);
        Notification notification = new Notification(R.drawable.logo_s, title, System.currentTimeMillis());
        notification.setLatestEventInfo(context, context.getString(R.string.title_update_software), title, pendingIntent);
        // The notice is posted untagged with id 3, so a repeat call replaces the existing notice
        // instead of adding a second one.
        nm.notify(3, notification); // 此显示键盘更新的通知
        newSoftwareNotified = true;
    }

    public static void cancelNotification(NotificationManager manager, String tag, int id) {
        try {
            cancelMethod.invoke(manager, tag, id);
        } catch (IllegalArgumentException e) {
            try {
                // When the resolved method is the id-only form, invoking it with a tag and an id
                // throws IllegalArgumentException for the wrong argument count. The call is then
                // retried with the id alone and the tag is dropped, and any further failure is
                // only printed.
                cancelMethod.invoke(manager, id);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors cancelNotification for posting: it tries notify(tag, id, notification) and, when the
     * resolved method takes no tag, posts with the id only. In that case notifications with
     * different tags but the same id replace one another.
     */
    public static void notifyNotification(NotificationManager manager, String tag, int id, Notification notification) {
        try {
            notifyMethod.invoke(manager, tag, id, notification);
        } catch (IllegalArgumentException e) {
            try {
                notifyMethod.invoke(manager, id, notification);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
