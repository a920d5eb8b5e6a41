/*
 * Keeps a background push connection alive as an Android service. onStartCommand reads the action
 * and extras of each intent. Depending on the action, it starts or stops a ConnectionWorker on a
 * single-thread executor, sends raw packets, heartbeats or tag and alias requests, or applies
 * notification and scheduling settings. The worker and handler call the static handle methods with
 * the service instance. These update the shared static active flag and the counters retryCount,
 * failureCount and lastActiveTime, and post ServiceHandler messages 1005, 1011 and 1022 with the
 * delays set below.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jpush.android.PrefsBase;
import cn.jpush.android.PushCore;
import cn.jpush.android.RemoteServiceHolder;
import cn.jpush.android.api.ApiHandler;
import cn.jpush.android.api.NotificationHelper;
import cn.jpush.android.cache.AppUtils;
import cn.jpush.android.cache.DeviceInfoReporter;
import cn.jpush.android.cache.InfoUploader;
import cn.jpush.android.cache.JsonCache;
import cn.jpush.android.cache.Logger;
import cn.jpush.android.cache.StatsReporter;
import cn.jpush.android.cache.StringUtils2;
import cn.jpush.android.dispatch.ConnectionManager;
import cn.jpush.android.dispatch.FallbackPrefs;
import cn.jpush.android.dispatch.LocalStore;
import cn.jpush.android.dispatch.Reporter;
import cn.jpush.android.dispatch.RequestSender;
import cn.jpush.android.dispatch.ServiceReader;
import cn.jpush.android.model.ScheduleConfig;
import cn.jpush.proto.packet.request.JsonRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance runs per process. Static state (active, strings and the report flags) is shared
 * with the static callbacks, so those callbacks must be given the live service instance.
 */
public class PushService
  extends Service
{
    /**
     * Set in onCreate to the id of the thread that ran it. It stays 0 until the service has been
     * created.
     */
    public static long mainThreadId = 0L;
    /**
     * A table of 77 entries filled once by the static initializer. It is read only by index. Entry
     * 1 is the log tag for most logging calls.
     */
    static final String[] strings;
    /**
     * Set true by handleConnected and false by handleDisconnected. Together with
     * ConnectionWorker.connection it decides whether a reconnect or a heartbeat goes ahead.
     */
    static boolean active;
    /**
     * These public static values are passed unchanged to Reporter.reportStatus on each matching
     * heartbeat response.
     */
    public static boolean reportForced;
    public static boolean reportRequested;
    public static String cacheKey;
  /**
   * Blocks the calling thread for up to about 200 ms: 100 ms for an orderly shutdown, then 100 ms
   * more after shutdownNow. A null executor is skipped.
   */
  private static void shutdownExecutor(ExecutorService executorService)
  {
      Logger.verbose();
      if (executorService != null)
      {
        executorService.shutdown();
        try
        {
          // If queued tasks have not finished within 100 ms, running ones are interrupted by
          // shutdownNow and waited on once more.
          if (!executorService.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
              executorService.shutdownNow();
              if (!executorService.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                  Logger.verbose();
              }
          }
        }
        catch (InterruptedException e)
        {
          executorService.shutdownNow();
          Logger.verbose();

          // Restores the interrupt flag swallowed by awaitTermination, so the caller's thread
          // still sees that it was interrupted.
          Thread.currentThread().interrupt();
        }
        Logger.verbose();
      }
  }
  
  public static boolean isActive()
  {
    return active;
  }
  
  private void schedulePeriodicTask(long delay)
  {
      Logger.debug();
      // Each call starts a fresh thread. Callers that run often, such as handleHeartbeatResponse,
      // start one PeriodicTask per call.
      new Thread(new PeriodicTask(this , delay)).start();
  }

  static void handleConnected(PushService service, long connection)
  {
      Logger.debug(strings[1], new StringBuilder(strings[12]).append(connection).toString());
      // Resetting both counters restarts the backoff in scheduleRetry from 3 s and clears the
      // failure limit used by hasTooManyFailures.
      active = true;
      service.retryCount = 0;
      service.failureCount = 0;
      ConnectionManager.notifyState(service.getApplicationContext(), ConnectionState.a);
      // Queues message 1005 for 15 s after the connection comes up.
      service.handler.sendEmptyMessageDelayed(1005, 15000L);
  }

  static void handleConnectFailed(PushService service, long connection, int code)
  {
      // Only logs the failure. No counter changes and no retry is scheduled here.
      Logger.debug(strings[1], new StringBuilder(strings[68]).append(connection).append(strings[67]).append(code).toString());
  }

  static void stopExecutor(PushService service, ExecutorService executorService)
  {
      shutdownExecutor(executorService);
  }

  // Sends a heartbeat unless one was answered within the last 30 seconds (or when forced)
  static void sendHeartbeat(PushService service, boolean force)
  {
      // lastActiveTime is updated only by handleHeartbeatResponse. With it still 0, the 30 s gate
      // always passes.
      if (force || System.currentTimeMillis() - service.lastActiveTime >= 30000L) {
          Logger.debug(strings[1], strings[75]);
          service.handler.removeMessages(1005);
          // Nothing is sent while the worker is busy or before handleConnected has set active.
          // That case falls through to the verbose log at the end.
          if (!ConnectionWorker.busy.get() && active) {
              Long userId = PushCore.getUserId();
              int sessionId = PushCore.getSessionId();
              long token = PushCore.getHeartbeatToken();
              short sequence = ConnectionManager.nextSequence();
              new StringBuilder(strings[76]).append(token).append(strings[74]).append(sequence);
              Logger.debug();
              PushProtocol.HbJPush(ConnectionWorker.connection.get(), userId, sessionId, token, sequence);
              // Message 1022 is posted only if none is pending. A second heartbeat within 10 s
              // does not push the earlier timer back. handleHeartbeatResponse removes it.
              if (!service.handler.hasMessages(1022)) {
                  service.handler.sendEmptyMessageDelayed(1022, 10000L);
              }
              return;
          }
      }
      Logger.verbose();
  }
  
  // Always stops the service afterwards, whatever the check finds
  private void verifyAndStop(String url, String appKey)
  {
      // The checks here only log. Any exception is swallowed so that the finally block always
      // runs.
      try
      {
          new StringBuilder(strings[11]).append(appKey);
          Logger.debug();
          if ((StringUtils2.isEmpty(url)) || (StringUtils2.isEmpty(appKey))){
              String.format(strings[10], new Object[] { url, appKey});
              Logger.error();
          }
      }
      catch (Exception e)
      {
      }
      finally
      {
          if (this.handler.hasMessages(1005)){
              Logger.verbose();
              this.handler.removeMessages(1005);
          }
          // Reports state b before the worker is stopped. The executor itself is left for
          // onDestroy to shut down after stopSelf.
          ConnectionManager.notifyState(getApplicationContext(), ConnectionState.b);
          if (this.worker == null){
              Logger.warn();
          }
          else {
              this.worker.stop();
          }
          stopSelf();
      }
  }
  
  /**
   * Starts true but is always overwritten in onCreate. When false, onStartCommand handles no
   * intent and only posts message 1003.
   */
  private boolean ready = true;
  /**
   * Created on the first tag or alias action and replaced on each later one.
   */
  RequestSender sender;
  /**
   * Counts disconnects since the last successful connect. It is the exponent of the backoff delay
   * in scheduleRetry.
   */
  int retryCount = 0;
  /**
   * Counts consecutive heartbeat timeouts. It is reset by connect, disconnect and matching
   * heartbeat responses.
   */
  int failureCount = 0;
  ExecutorService executor;
  ConnectionWorker worker;
  /**
   * Time in ms of the last heartbeat response on the current connection. It gates sendHeartbeat.
   */
  long lastActiveTime = 0L;
  ServiceHandler handler;
  /**
   * Created in onCreate and returned to every client by onBind. It is null only before onCreate.
   */
  private PrefsBase binder = null;

  final void reconnect()
  {
      Logger.verbose(strings[1], strings[0]);
      // A connection handle that exists while active is false means a connection is pending or was
      // just lost. No new worker is started then.
      if (isRegistered())
        Logger.debug(strings[1], strings[3]);
      else if (PushService.active && !hasTooManyFailures())
      {
          Logger.debug(strings[1], strings[2]);
      }
      else
      {
          // Pending retry and 1005 messages are dropped so that they don't fire against the worker
          // started next.
          this.handler.removeMessages(1011);
          this.handler.removeMessages(1005);
          startWorker();
      }
  }

  static void handleDisconnected(PushService service, long connection)
  {
      Logger.debug(strings[1], new StringBuilder(strings[69]).append(connection).toString());
      active = false;
      // registered is 1 when the stored register state is positive and 0 otherwise.
      int registered = PushCore.getRegisterState(service.getApplicationContext()) <= 0 ? 0 : 1;
      // With the handle already cleared and registration present, this callback only logs and
      // leaves counters and executor untouched.
      if (ConnectionWorker.connection.get() == 0L && registered != 0) {
          Logger.debug();
      } else {
          service.failureCount = 0;
          ConnectionManager.notifyState(service.getApplicationContext(), ConnectionState.b);
          shutdownExecutor(service.executor);
          if (AppUtils.isNetworkConnected(service.getApplicationContext())) {
              // scheduleRetry reads retryCount before the increment below. The first disconnect
              // retries after 3000 ms, the second after 6000 ms.
              service.scheduleRetry();
          }
          service.retryCount++;
      }
  }

  /**
   * Synchronized so that concurrent callers cannot both create an executor and worker.
   */
  private synchronized void startWorker() {
      Logger.debug(
              strings[1], 
              new StringBuilder(strings[72]).append(
                      android.os.Process.myPid()).toString());
      // Without a network nothing starts and no retry is queued. A later network or start intent
      // must call this again.
      if (!AppUtils.isNetworkConnected(getApplicationContext())) {
          Logger.info(strings[1], strings[73]);
      } else {
          // The previous executor is shut down first, so at most one worker runs under this
          // service.
          if ((this.executor != null) && (!this.executor.isShutdown())) {
              Logger.debug();
              shutdownExecutor(this.executor);
          }
          this.executor = Executors.newSingleThreadExecutor();
          this.worker = new ConnectionWorker(getApplicationContext(), this.handler, false);
          this.executor.execute(this.worker);
      }
  }

  static void handleHeartbeatTimeout(PushService service)
  {
      // The counter is raised before the checks, so the second consecutive timeout makes
      // hasTooManyFailures true.
      service.failureCount++;
      Logger.debug(strings[1], new StringBuilder(strings[66]).append(service.failureCount).toString());
      Logger.verbose(strings[1], strings[63]);
      if (isRegistered()) {
          Logger.debug(strings[1], strings[65]);
          // While a connection is still pending, the check is retried in 10 s instead of acting on
          // it.
          service.handler.sendEmptyMessageDelayed(1005, 10000L);
      } else if (active && !service.hasTooManyFailures()) {
          Logger.debug(strings[1], strings[64]);
          // The first timeout on an active connection gets one more chance after 5 s.
          service.handler.sendEmptyMessageDelayed(1005, 5000L);
      } else {
          // Otherwise the connection is abandoned and reconnecting is left to the backoff in
          // scheduleRetry.
          if (service.worker != null) {
              service.worker.stop();
          }
          service.scheduleRetry();
      }
  }

  static void handleHeartbeatResponse(PushService service, long connection)
  {
      Logger.debug(strings[1], new StringBuilder(strings[70]).append(connection).toString());
      // Responses carrying a handle other than the current connection are stale and are ignored
      // entirely.
      if (connection != ConnectionWorker.connection.get()) {
          Logger.debug();
      } else {
          if (service.handler.hasMessages(1022)) {
              service.handler.removeMessages(1022);
          }
          // Refreshing lastActiveTime lets sendHeartbeat skip unforced heartbeats for the next 30
          // s.
          service.lastActiveTime = System.currentTimeMillis();
          service.failureCount = 0;
          TaskScheduler.getInstance(service.getApplicationContext()).onConnected(service.getApplicationContext());
          if (PushCore.isDeviceReportEnabled()) {
              DeviceInfoReporter.report(service.getApplicationContext());
          }
          if (PushCore.isStatsReportEnabled()) {
              StatsReporter.reportAll(service.getApplicationContext());
          }
          // Status is reported only when it is both due and allowed, and it passes the static
          // cacheKey and report flags.
          if (PushCore.isReportDue(service.getApplicationContext())
                  && PushCore.isReportAllowed(service.getApplicationContext())) {
              Reporter.reportStatus(service.getApplicationContext(), true, cacheKey, reportRequested, reportForced);
          }
          if (PushCore.isSyncPending()) {
              Reporter.startSyncThread(service.getApplicationContext(), (String) null);
          }
          if (PushCore.isUploadDue(service.getApplicationContext())) {
              InfoUploader.upload(service.getApplicationContext());
          }
          // With periodic tasks enabled, every matching response starts one more PeriodicTask
          // thread with delay 3600.
          if (RemoteServiceHolder.periodicTaskEnabled) {
              service.schedulePeriodicTask(3600L);
          }
      }
  }

  // Retries with exponential backoff, capped at half the heartbeat interval
  final void scheduleRetry()
  {
      Logger.debug(strings[1], new StringBuilder(strings[14]).append(this.retryCount).toString());
      // No retry when the service is marked stopped, the network is down or ConnectionManager is
      // suspended.
      if (!ServiceState.isStopped(getApplicationContext())) {
          if (AppUtils.isNetworkConnected(getApplicationContext())) {
              if (!ConnectionManager.isSuspended()) {
                  int connType = AppUtils.getNetworkType(getApplicationContext());
                  // The delay is 3000 × 2^retryCount ms: 3000, 6000, 12000, 24000 and 48000 for
                  // counts 0 to 4. A very large count saturates the int cast at Integer.MAX_VALUE
                  // before the cap applies.
                  int t = (int) (Math.pow(2.0D, this.retryCount) * 3.0D * 1000.0D);
                  int pulseIntv = PushCore.getHeartbeatInterval();
                  // With a heartbeat interval of 60, the cap is 30000 ms, so retryCount 4 waits
                  // 30000 ms instead of 48000.
                  if (t > pulseIntv * 1000 / 2) {
                      t = pulseIntv * 1000 / 2;
                  }
                  // After five retries, backoff continues only while the network type reported by
                  // AppUtils is 1.
                  if ((this.retryCount < 5) || (connType == 1)) {
                      // An already queued 1011 is kept with its old delay rather than rescheduled.
                      if (!this.handler.hasMessages(1011)) {
                          Logger.debug(strings[1], new StringBuilder(strings[13]).append(t).toString());
                          this.handler.sendEmptyMessageDelayed(1011, t);
                      } else {
                          Logger.debug();
                      }
                  } else {
                      Logger.debug();
                  }
              }
          }
      }
  }
  
  final boolean hasTooManyFailures()
  {
    // True from the second failure on; a single timeout is tolerated.
    return this.failureCount > 1;
  }
  
  static boolean isRegistered()
  {
    // True when a connection handle exists but active is false, that is before handleConnected or
    // after handleDisconnected.
    return (ConnectionWorker.connection.get() != 0L) && (!PushService.active);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
      Logger.debug();
      // Returns null if onCreate has not yet run.
      return this.binder;
  }

  @Override
  public void onCreate()
  {
      Logger.info();
      new StringBuilder(strings[6]).append(Thread.currentThread().getId());
      Logger.verbose();
      RemoteServiceHolder.serviceRunning = true;
      // The binder and mainThreadId are set before super.onCreate and before any readiness check,
      // so binding works even when ready ends up false.
      this.binder = new FallbackPrefs(this);
      mainThreadId = Thread.currentThread().getId();

      super.onCreate();
      this.handler = new ServiceHandler(this);

      Logger.debug(strings[1], strings[5]);
      // Failure of the holder's init or an invalid config leaves ready false, and the app key
      // check is skipped.
      if (!RemoteServiceHolder.init(getApplicationContext())) {
          this.ready = false;
      } else {
          this.ready = AppUtils.isConfigValid(getApplicationContext());
          if (!this.ready) {
              Logger.warn(strings[1], strings[4]);
          } else {
              Context ctx = getApplicationContext();
              String appKey = PushCore.getSavedAppKey();

              // Saved data is wiped only when a saved key exists, differs from entry 9, and
              // differs, ignoring case, from the current key. A blank saved key keeps everything.
              if (!StringUtils2.isEmpty(appKey)) {
                  if (!strings[9].equals(appKey)) {
                      if (!RemoteServiceHolder.appKey.equalsIgnoreCase(appKey)) {
                          Logger.debug(strings[8], strings[7]);
                          PushCore.clearAll();
                          JsonCache.clearCache(ctx);
                      }
                  }
              }
              AppUtils.onServiceCreated(getApplicationContext());
          }
      }
      // The started mark and the first periodic task, with delay 0, happen whether or not the
      // service is ready.
      ServiceState.setStarted(getApplicationContext(), true);
      if (RemoteServiceHolder.periodicTaskEnabled) {
          schedulePeriodicTask(0L);
      }

  }

  @Override
  public void onDestroy()
  {
      super.onDestroy();
      new StringBuilder(strings[71]).append(android.os.Process.myPid());

      Logger.debug();
      RemoteServiceHolder.serviceRunning = false;
      if (this.handler != null) {
          // A null token removes every pending message and callback, so queued heartbeats, retries
          // and timers never run after destruction.
          this.handler.removeCallbacksAndMessages(null);
      }
      AppUtils.onServiceDestroyed(getApplicationContext());
      // The worker is stopped only while a connection handle exists. The executor is shut down in
      // either case.
      if ((this.worker != null) && (ConnectionWorker.connection.get() != 0L)) {
          this.worker.stop();
      }
      if ((this.executor != null) && (!this.executor.isShutdown())) {
          shutdownExecutor(this.executor);
      }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
      Logger.debug(strings[1],
              new StringBuilder(strings[57]).append(intent).append(strings[38]).append(RemoteServiceHolder.serviceInfo).append(strings[31]).append(ConnectionWorker.connection.get()).toString());

      // When not ready, the intent is dropped and only message 1003 is posted, 100 ms later.
      if (!this.ready) {
          Logger.debug(strings[1], strings[61]);
          this.handler.sendEmptyMessageDelayed(1003, 100L);
      } else {
          Bundle bundle = null;
          String action = null;
          // A null intent, as delivered when a sticky service is restarted, leaves action and
          // bundle null, so nothing is dispatched.
          if (intent != null) {
            action = intent.getAction();
            bundle = intent.getExtras();
          }
          if (bundle != null) {
              new StringBuilder(strings[28]).append(bundle.toString());
              Logger.verbose();
          }
          // Dispatch needs both an action and extras. An intent with an action but no extras is
          // ignored.
          if ((action != null) && (bundle != null)) {
                  Logger.debug(strings[1], new StringBuilder(strings[25]).append(action).toString());
                  if (strings[23].equals(action)) {
                      byte[] data = bundle.getByteArray(strings[52]);
                      // Arrays shorter than 24 bytes are rejected before being passed to
                      // IMProtocol on the current connection.
                      if ((data == null) || (data.length < 24)) {
                          Logger.error(strings[1], strings[60]);
                      } else {
                          PushProtocol.IMProtocol(ConnectionWorker.connection.get(), data, 0);
                      }
                  } else
                  if (strings[56].equals(action)) {
                      AppUtils.acquireWakeLock(this);
                      // Without a connection, reconnect decides whether a new worker starts.
                      // Otherwise the extras choose how the 1005 and 1004 messages are set.
                      if (ConnectionWorker.connection.get() == 0L) {
                          reconnect();
                      } else {
                          int interval = bundle.getInt(strings[29], 0);
                          if (!StringUtils2.isEmpty(bundle.getString(strings[42]))){
                              // With an interval of 0, a 1005 is sent at once unless a 1004 is
                              // already pending. A non-zero interval cancels both and posts 1004
                              // after that many ms.
                              if (interval == 0) {
                                  this.handler.removeMessages(1005);
                                  if (!this.handler.hasMessages(1004)) this.handler.sendEmptyMessage(1005);
                              } else {
                                  this.handler.removeMessages(1005);
                                  this.handler.removeMessages(1004);
                                  this.handler.sendEmptyMessageDelayed(1004, interval);
                              }
                          }else this.handler.sendEmptyMessage(1005);
                      }
                      AppUtils.releaseWakeLock();
                  }else
                  if (strings[37].equals(action)) {
                      AppUtils.acquireWakeLock(this);
                      String network = bundle.getString(strings[41]);
                      if (!StringUtils2.isEmpty(network)) {
                          // Only state a triggers work: a reconnect when no handle exists,
                          // otherwise message 1006. Any other value is only logged.
                          if (network.equals(ConnectionState.a.name())) {
                              Logger.debug();
                              if (ConnectionWorker.connection.get() == 0L) {
                                  reconnect();
                              } else {
                                  this.handler.sendEmptyMessage(1006);
                              }
                          }else {
                              network.equals(ConnectionState.b.name());
                              Logger.debug();
                          }
                      } else {
                          Logger.debug();
                      }
                      AppUtils.releaseWakeLock();
                  }else
                  if (strings[30].equals(action)) {
                      // Clears the stop flag and starts a worker only when no connection handle
                      // exists, so repeated start intents don't replace a live worker.
                      PushCore.setStopFlag(getApplicationContext(), 0);
                      if (ConnectionWorker.connection.get() == 0L) {
                          startWorker();
                      } else {
                          Logger.debug();
                      }
                  }else
                  if (strings[40].equals(action)) {
                      // Sets the stop flag before verifyAndStop, which always ends in stopSelf.
                      PushCore.setStopFlag(getApplicationContext(), 1);
                      String url = bundle.getString(strings[22]);
                      verifyAndStop(url, RemoteServiceHolder.appKey);
                  }else
                  if (strings[24].equals(action)) {
                      String method = bundle.getString(strings[17]);
                      String arg = bundle.getString(strings[43]);
                      if (method != null) {
                          new StringBuilder(strings[26]).append(method).append(strings[55]).append(arg);
                          Logger.verbose();
                          if (StringUtils2.isEmpty(method)) {
                              Logger.verbose();
                          }else if (method.equals(strings[54])) {
                              ApiHandler.getInstance().invoke(getApplicationContext());
                          }else Logger.warn();
                      }
                  }else
                  if (strings[46].equals(action)) {
                      // The value is only compared with the -1 default and logged.
                      int inactiveTime = bundle.getInt(strings[32], -1);
                      if (inactiveTime != -1) {
                          Logger.debug();
                      }

                  }else if (strings[19].equals(action)) {
                      // The worker starts asynchronously, so the request below is handed to the
                      // sender without waiting for the connection.
                      if (ConnectionWorker.connection.get() == 0L) {
                          startWorker();
                      }
                      String topic = bundle.getString(strings[21]);
                      String alias = bundle.getString(strings[15]);
                      long sequence = bundle.getLong(strings[44], 0L);

                      // Only the keys that are present are put in the JSON. With neither topic nor
                      // alias, no request is sent. A missing sequence defaults to 0.
                      if ((topic != null) || (alias != null)) {
                          this.sender = RequestSender.getInstance(getApplicationContext(), this.handler);
                          JSONObject j = new JSONObject();
                          try {
                              if (topic != null) {
                                  j.put(strings[21], topic);
                              }
                              if (alias != null) {
                                  j.put(strings[15], alias);
                              }
                              String content = j.toString();
                              JsonRequest msg = new JsonRequest(sequence, RemoteServiceHolder.appKey, content);
                              this.sender.send(msg, 20000);
                          } catch (JSONException ex) {
                              new StringBuilder(strings[49]).append(ex.getMessage());
                              Logger.warn();
                          }
                      }
                  }else if (strings[16].equals(action)) {
                      PushCore.setStopFlag(getApplicationContext(), 0);
                      if (ConnectionWorker.connection.get() == 0L) {
                          startWorker();
                      } else {
                          Logger.debug();
                      }
                  }else if ((strings[35].equals(action)) || (strings[50].equals(action))) {
                      // nothing to do for these actions
                  }else if (strings[27].equals(action)) {
                      // Bundle.getInt returns 0 for a missing key, and 0 matches no case, so such
                      // an intent does nothing.
                      int cmd = bundle.getInt(strings[58]);
                      new StringBuilder(strings[51]).append(cmd);
                      Logger.verbose();

                      switch (cmd) {
                          case 9:
                              int val = bundle.getInt(strings[47]);
                              // The value is stored only when readFlag rejects it.
                              if (!ServiceReader.readFlag(val)) {
                                  LocalStore.store(val);
                              }
                              int count = ServiceReader.readCount();
                              int cnt = PushCore.getMaxNotificationCount(getApplicationContext());
                              // When the count exceeds the allowed maximum, one notification is
                              // cancelled, but only if readInt returns a non-zero id.
                              if (count > cnt) {
                                  int notificationId = ServiceReader.readInt();
                                  if (notificationId != 0) {
                                      NotificationHelper.cancel(getApplicationContext(), notificationId);
                                  }
                              }
                              break;
                          case 10:
                              NotificationHelper.clearAll(getApplicationContext());
                              break;
                          case 1:
                              String topic = bundle.getString(strings[59]);
                              String jobName = bundle.getString(strings[20]);
                              PushCore.applySetting(getApplicationContext(), topic, jobName);
                              break;
                          case 2:
                              int beforeCount = bundle.getInt(strings[48]);
                              int afterCount = ServiceReader.readCount();
                              // For example, a new limit of 3 with 5 current notifications removes
                              // the 2 oldest. The limit is saved either way.
                              if (beforeCount < afterCount) {
                                  int sendCnt = afterCount - beforeCount;
                                  new StringBuilder(strings[62]).append(sendCnt);
                                  Logger.verbose();
                                  NotificationHelper.removeOldest(getApplicationContext(), sendCnt);
                              }
                              PushCore.setMaxNotificationCount(getApplicationContext(), beforeCount);
                              break;
                          case 3:
                              String msg = bundle.getString(strings[36]);
                              PushCore.saveMessageSetting(getApplicationContext(), msg);
                              break;
                          case 4:
                              String op = bundle.getString(strings[53]);
                              PushCore.saveOption(getApplicationContext(), op);
                              break;
                          case 5:
                              boolean isAppExit = bundle.getBoolean(strings[45]);
                              PushCore.setAppExit(getApplicationContext(), isAppExit);
                              break;
                          case 6:
                              ScheduleConfig config = (ScheduleConfig)bundle.getSerializable(strings[39]);
                              TaskScheduler.getInstance(getApplicationContext()).setConfig(getApplicationContext(), config);
                              break;
                          case 7:
                              // The period is read with Bundle.getLong, so a missing key yields 0.
                              long minPeriodMillis = bundle.getLong(strings[33]);

                              TaskScheduler.getInstance(getApplicationContext()).setMinPeriod(getApplicationContext(), minPeriodMillis);
                              break;
                          case 8:
                              TaskScheduler.getInstance(getApplicationContext()).cancel(getApplicationContext());
                              break;

                          case 11:
                              String result = bundle.getString(strings[34]);
                              Reporter.startSyncThread(getApplicationContext(), result);
                              break;
                      }
                  } else {
                      new StringBuilder(strings[18]).append(action);
                      Logger.warn();
                  }
          }
      }
      // Returns Service.START_STICKY, so the system may restart the service with a null intent,
      // handled above.
      return 1;
   }
  
  @Override
  public boolean onUnbind(Intent intent)
  {
      // Logs, then leaves rebinding behaviour to the default.
      Logger.error();
    return super.onUnbind(intent);
  }

  // XOR-decodes an obfuscated string constant; the key cycles over five values
  private static String decode(String encoded)
  {
      // Each char is XORed with a key chosen by index mod 5 from a cycle of five. Applying this
      // twice with the same keys restores the input.
      char[] chars = encoded.toCharArray();
      int index = 0;
      while (index < chars.length) {
          int key;
          switch (index % 5) {
              case 0:
                  key = 47;
                  break;
              case 1:
                  key = 13;
                  break;
              case 2:
                  key = 41;
                  break;
              case 3:
                  key = 9;
                  break;
              default:
                  key = 23;
                  break;
          }
          chars[index] = (char) (key ^ chars[index]);
          index++;
      }
      // The result is interned, so equal results share one String instance.
      return new String(chars).intern();
  }
  
  static{
      // All 77 entries are filled before strings is published, and the highest index read
      // elsewhere is 76.
      String[] arrays = new String[77];
      arrays[0] = decode("");
      arrays[1] = decode("");
      arrays[2] = decode("");
      arrays[3] = decode("");
      arrays[4] = decode("");
      arrays[5] = decode("");
      arrays[6] = decode("");
      arrays[7] = decode("");
      arrays[8] = decode("");
      arrays[9] = decode("");
      arrays[10] = decode("");
      arrays[11] = decode("");
      arrays[12] = decode("");
      arrays[13] = decode("");
      arrays[14] = decode("");
      arrays[15] = decode("");
      arrays[16] = decode("");
      arrays[17] = decode("");
      arrays[18] = decode("");
      arrays[19] = decode("");
      arrays[20] = decode("");
      arrays[21] = decode("");
      arrays[22] = decode("");
      arrays[23] = decode("");
      arrays[24] = decode("");
      arrays[25] = decode("");
      arrays[26] = decode("");
      arrays[27] = decode("");
      arrays[28] = decode("");
      arrays[29] = decode("");
      arrays[30] = decode("");
      arrays[31] = decode("");
      arrays[32] = decode("");
      arrays[33] = decode("");
      arrays[34] = decode("");
      arrays[35] = decode("");
      arrays[36] = decode("");
      arrays[37] = decode("");
      arrays[38] = decode("");
      arrays[39] = decode("");
      arrays[40] = decode("");
      arrays[41] = decode("");
      arrays[42] = decode("");
      arrays[43] = decode("");
      arrays[44] = decode("");
      arrays[45] = decode("");
      arrays[46] = decode("");
      arrays[47] = decode("");
      arrays[48] = decode("");
      arrays[49] = decode("");
      arrays[50] = decode("");
      arrays[51] = decode("");
      arrays[52] = decode("");
      arrays[53] = decode("");
      arrays[54] = decode("");
      arrays[55] = decode("");
      arrays[56] = decode("");
      arrays[57] = decode("");
      arrays[58] = decode("");
      arrays[59] = decode("");
      arrays[60] = decode("");
      arrays[61] = decode("");
      arrays[62] = decode("");
      arrays[63] = decode("");
      arrays[64] = decode("");
      arrays[65] = decode("");
      arrays[66] = decode("");
      arrays[67] = decode("");
      arrays[68] = decode("");
      arrays[69] = decode("");
      arrays[70] = decode("");
      arrays[71] = decode("");
      arrays[72] = decode("");
      arrays[73] = decode("");
      arrays[74] = decode("");
      arrays[75] = decode("");
      arrays[76] = decode("");
      strings = arrays;
      // These statics are reset when the class loads, before any instance exists.
      active = false;
      cacheKey = decode("");
      reportForced = false;
      reportRequested = false;
  }
}
