package cn.jpush.android.service;

/**
 * After its delay (seconds), reconnects the service, or sends a heartbeat when it is connected.
 */
final class PeriodicTask implements Runnable {
    private final PushService service;
    private final long delay;

    PeriodicTask(PushService service, long delay) {
        this.service = service;
        this.delay = delay;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay * 1000L);
        } catch (InterruptedException e) {
            return;
        }
        service.handler.sendEmptyMessage(PushService.isActive() ? 1005 : 1011);
    }
}
