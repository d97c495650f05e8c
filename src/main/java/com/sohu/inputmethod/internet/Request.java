/*
 * Describes one network task for a background queue: its type code, status bit set, URL and
 * payload, plus callbacks that do the work, operate on the dictionary and report completion.
 * Builder's overloads create instances with the optional callbacks left null. setReady and reset
 * hand the request back to the assigned BackgroundService, unless the request is suspended.
 * setReady calls notifyDone when the result first becomes ready, and reset calls requeue. The
 * static string helpers turn type and status codes into names for logging.
 */
package com.sohu.inputmethod.internet;

import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import org.apache.http.client.HttpClient;

public class Request {
    public int type; // 网络请求的种类
    public int status; // 请求的当前状态
    public String url;
    public String data;
    public boolean async; // 该任务是否是异步任务
    /**
     * Package-private, and within this class read only by toString for log output.
     */
    String label; // 日志使用
    // 执行任务的实际操作
    public WorkProcessInterface workProcess;
    // 对词库执行操作
    public DictOperateInterface dictOperate;
    /**
     * The constructor leaves this unset; while it is null, setReady and reset change only the
     * ready flag.
     */
    BackgroundService backgroundService;
    /**
     * While true, setReady and reset still change the flag but do not call the BackgroundService.
     */
    public boolean suspended = false;
    /**
     * 用来标识该任务的运行结果是否准备好了。结果准备好标识true，否则标识false
     */
    public boolean ready;
    public NotifyListener notifyListener;

    /**
     * @param type 网络请求的种类
     * @param label 日志使用
     * @param url 要访问的URL
     * @param async 任务是否为异步任务
     */
    Request(int type, String label, String url, String data, WorkProcessInterface workProcess, DictOperateInterface dictOperate,
            NotifyListener notifyListener, boolean async) {

        this.type = type;
        this.label = label;
        this.url = url;
        this.data = data;
        this.workProcess = workProcess;
        this.dictOperate = dictOperate;
        this.notifyListener = notifyListener;
        // A new request has no status bits set, which getStatusString reports as Unknow_Status.
        status = 0;
        this.async = async;
        ready = false;
    }

    // 状态位：1取消，2就绪，4运行中，8完成
    public static String getStatusString(int status) {
        // Bits are tested in a fixed order, so when several are set the first match wins. Status 6
        // (ready plus running) reports Ready, and any value with bit 1 set reports Canceled.
        if ((status & 1) != 0) {
            return "Canceled";
        } else if ((status & 2) != 0) {
            return "Ready";
        } else if ((status & 4) != 0) {
            return "Running";
        } else if ((status & 8) != 0) {
            return "Finished";
        } else {
            return "Unknow_Status";
        }
    }

    public static String getTypeString(int type) {
        // Codes without a case, such as 8, yield unknow.
        switch (type) {
            case 1:
                return "dict_backup";
            case 2:
                return "dict_restore";
            case 3:
                return "dict_pc_merge";
            case 4:
                return "dict_update";
            case 5:
                return "softeare_update";
            case 7:
                return "feedback";
            case 6:
                return "software_statistics";
            case 51:
                return "theme_download";
            case 200:
                return "EMULATOR_WORK";
            case 14:
                return "dimcode_theme_download";
            case 52:
                return "secl_download";
            case 151:
                return "multimedia_upload";
            case 176:
                return "multimedia_download";
            case 101:
                return "login";
            case 102:
                return "resigter";
            case 201:
                return "cloudinput";
            case 202:
                return "cloudinput_ping";
        }
        return "unknow";
    }

    public static String getTypeString(Request request) {
        return getTypeString(request.type);
    }

    /**
     * Bits are only ORed in here: adding 4 and then 8 leaves 12, which getStatusString reports as
     * Running.
     */
    public void addStatus(int status) {
        this.status |= status;
    }

    public void addForegroundListener(ForegroundWindowListener listener) {
        workProcess.attachForegroundListener(listener);
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isReady() {
        return ready;
    }

    public int getType() {
        return type;
    }

    /**
     * Only the first change from false to true has an effect. A call with false, or any later call
     * with true, returns at once, so notifyDone is sent at most once until reset clears the flag.
     */
    public void setReady(boolean ready) {
        if (this.ready || !ready) {
            return;
        }

        this.ready = ready;
        if (ready && backgroundService != null && !suspended) {
            backgroundService.notifyDone(this);
        }
    }

    /**
     * Clearing ready re-arms setReady, and the request goes back into the service's queue unless
     * it is suspended.
     */
    public void reset() {
        ready = false;
        if (backgroundService != null && !suspended) {
            backgroundService.requeue(this);
        }
    }

    public WorkProcessInterface getWorkProcess() {
        return workProcess;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Formats the type name, status name, label and URL on one line for logs.
        return "Type = " + getTypeString(type) + " Canceled = " + getStatusString(status) + "] Label = [" + label + "] Url = [" + url + "]";
    }

    /**
     * Holds static factories only. Each overload with fewer parameters passes null for the notify
     * listener, and the shortest also passes null for the dictionary operation.
     */
    public static class Builder {

        public static Request build(int type, String label, String url, String data, WorkProcessInterface workProcess,
                DictOperateInterface dictOperate, NotifyListener notifyListener, boolean async) {
            return new Request(type, label, url, data, workProcess, dictOperate, notifyListener, async);
        }

        public static Request build(int type, String label, String url, String data, WorkProcessInterface workProcess,
                DictOperateInterface dictOperate, boolean async) {
            return new Request(type, label, url, data, workProcess, dictOperate, null, async);
        }

        public static Request build(int type, String label, String url, String data, WorkProcessInterface workProcess, boolean async) {
            return new Request(type, label, url, data, workProcess, null, null, async);
        }

    }

    /**
     * Each request carries one implementation, reached through getWorkProcess and
     * addForegroundListener.
     */
    public interface WorkProcessInterface {

        public void onReady(Request request);

        public void onStart(final HttpClient dataClient, final Request request);

        public void onResponse(HttpClient dataClient, Request request);

        public void onSuccess(final HttpClient dataClient, Request request);

        public void onError(final HttpClient dataClient, Request request);

        public void onFailure(final HttpClient dataClient, Request request);

        public boolean shouldRetry();

        public void onCancel(Request request);

        /**
         * 给每个workProcessInterface设置当前window监听器
         */
        public void attachForegroundListener(ForegroundWindowListener listener);
    }

    public interface DictOperateInterface {
        /**
         * 对词库执行操作
         *
         * @return 操作是否成功
         */
        public boolean operate(Request request);
    }

    /**
     * Told when a request has finished running in its queue.
     */
    public interface NotifyListener {
        public void notifyRequestFinish(Request request);
    }
}
