/*
 * Runs on the Timer's thread and only posts message 103, so the handler re-initializes the
 * controller on its own thread.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Задача таймера, отправляющая сообщение 103 обработчику.
 */
class DelayedRefreshTask extends TimerTask {

    final HotdictPageBuilder owner;

    DelayedRefreshTask(HotdictPageBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.handler.sendEmptyMessage(103);
    }

}
