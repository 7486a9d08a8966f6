/*
 * Collects analytics events into an EventQueue and sends them as batches through a BatchSender in
 * two ways. add sends one batch as soon as the queue grows near maxBatchSize, and a daemon Timer
 * task fires every ageingPeriod to flush buffered events to the store and send up to five batches.
 * Both paths stay idle until sending is activated, either by a stored preference read at
 * construction or by activate. A ReentrantLock taken with tryLock keeps the two paths from polling
 * the queue at once. scheduled records whether the timer is running so add can restart it, and
 * failureCount, fed by ResponseHandler, lets the timer pause sending.
 */
package analytics;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import torlanor.TorlaNor;

/**
 * The event batcher is responsible for batching events, check the status of the current batch periodically,
 * initiate send of events to the network layer and consequently clearing the batch
 */
class EventBatcher {

  /**
   * Delay and period of the timer in milliseconds; a value Timer rejects, such as a negative delay
   * or a period of zero or less, makes the code fall back to Defaults.
   */
  private long ageingPeriod;
  private int maxBatchSize;
  private int queueCapacity;
  /**
   * Batch size handed to EventQueue; the Defaults fallback sets it from Defaults.maxBatchSize
   * rather than from a separate default.
   */
  private int batchSize;
  /**
   * Filled from the maxEventBatchSize argument and used only as the limit passed to
   * updateClientIdForOldEvents in activate.
   */
  private int maxQueueSize;
  /**
   * Event class list given to every EventQueue built here and to the store count that the reaper
   * logs.
   */
  private final List events;
  /**
   * 15 * 60 = 900 seconds; once the session timer is older than this, the reaper stops everything.
   */
  private static final Integer MAX_AGE_SECONDS = 15 * 60;
  /**
   * Not final because the Defaults fallback replaces it with a new queue built from the default
   * sizes.
   */
  private EventQueue queue;
  private final BatchSender sender;
  private final ResponseCallback responseHandler;
  /**
   * Guards queue polling; both poll methods use tryLock, so a caller that finds it held gets
   * nothing instead of waiting.
   */
  private final ReentrantLock lock = new ReentrantLock();
  private Timer timer;
  private TimerTask reaperTask;
  /**
   * True while a reaper task is scheduled. The reaper clears it when the session is too old, which
   * lets the next add schedule a fresh timer.
   */
  private final AtomicBoolean scheduled = new AtomicBoolean();
  private final AtomicBoolean sendActivated = new AtomicBoolean();
  /**
   * Counts consecutive send failures; any success resets it to zero.
   */
  private final AtomicInteger failureCount = new AtomicInteger(0);

  EventBatcher(long aties, int maxBatchSize, int queueCapacity, int batchSize, int maxEventBatchSize,
      List eventClasses, BatchSender sender) {
    this.ageingPeriod = aties;
    this.maxBatchSize = maxBatchSize;
    this.queueCapacity = queueCapacity;
    this.batchSize = batchSize;
    this.maxQueueSize = maxEventBatchSize;
    this.events = eventClasses;
    this.queue = new EventQueue(batchSize, queueCapacity, events);
    this.sender = sender;
    this.responseHandler = new ResponseHandler();
    // Sending starts in the state stored under activateSendKey, and is off when nothing is stored;
    // no timer is created until activate, or an add that finds sending on, starts one.
    this.sendActivated.set(Prefs.getBoolean2("activateSendKey", false));
    if(sendActivated.get()) {
      reaperTask = new ReaperTask();
      timer = new Timer("ageing-batch-reaper", true);
      try {
        timer.schedule(reaperTask, this.ageingPeriod, this.ageingPeriod);
        scheduled.set(true);
      } catch (IllegalArgumentException ie) {
        // The timer rejected the period, so every size is reset to Defaults and the queue is
        // rebuilt from them before a second attempt with the same task.
        this.ageingPeriod = Defaults.ageingPeriod;
        this.maxBatchSize = Defaults.maxBatchSize;
        this.queueCapacity = Defaults.queueCapacity;
        this.maxQueueSize = Defaults.maxQueueSize;
        this.batchSize = Defaults.maxBatchSize;
        queue = new EventQueue(batchSize, queueCapacity, events);
        try {
          timer.schedule(reaperTask, this.ageingPeriod, this.ageingPeriod);
          scheduled.set(true);
        }catch(Throwable t){
          if (TorlaNor.isLoggingEnabled()) {
            Log.e("AnalyticsAgent", "Error in scheduling batch-age-checker", t);
          }
        }
      } catch (Throwable t) {
        if (TorlaNor.isLoggingEnabled()) {
          Log.e("AnalyticsAgent", "Error in resetting the variable to default", t);
        }
      }
    }else{
      if (TorlaNor.isLoggingEnabled()) {
        Log.d("AnalyticsAgent", "ageing-batch-reaper thread not initiated as send is not activated yet");
      }

    }
  }

  static Integer getMaxAge() {
    return MAX_AGE_SECONDS;
  }

  /**
   * Polls the next batch from the queue if the lock is free.
   *
   * @return the polled {@link EventBatch}, or null if there is none or the lock is held elsewhere
   */
  private EventBatch pollBatch() {
    // tryLock rather than lock, so the sizing path in add never blocks behind the reaper; a null
    // result simply skips that send.
    boolean b = lock.tryLock();
    if (b) {
      try {
        return queue.poll();
      } finally {
        lock.unlock(); // Make sure we unlock so that we don't deadlock
      }
    }
    return null;
  }

  /**
   * Polls up to batchCount batches while holding the lock once, stopping at the first empty poll.
   * For example, with batchCount 5 and two batches queued it polls three times and returns two. If
   * the lock is busy, the list comes back empty.
   */
  private List pollBatches(int batchCount) {
    EventBatch b = null;
    int current = 0;
    List batchList = new ArrayList(batchCount);
    boolean lockAcquired = lock.tryLock();
    if (lockAcquired) {
      try {
        do {
          b = queue.poll();
          if (b != null) {
            batchList.add(b);
          }
          current++;
        } while (b != null && current < batchCount);
      } finally {
        lock.unlock(); // Make sure we unlock so that we don't deadlock
      }
    }
    return batchList;
  }

  @Override
  protected void finalize() {
    stopReaper();
  }

  /**
   * Activates sending and starts the ageing reaper, unless sending is already active
   */
  synchronized void activate() {
    // Synchronized on this, like the restart block in add, so add cannot start a second timer
    // while this one is being created.
    if (!sendActivated.get()) {
      reaperTask = new ReaperTask();
      timer = new Timer("ageing-batch-reaper", true);
      try {
        timer.schedule(reaperTask, this.ageingPeriod, this.ageingPeriod);
        scheduled.set(true);
      } catch (IllegalArgumentException ie) {
        this.ageingPeriod = Defaults.ageingPeriod;
        this.maxBatchSize = Defaults.maxBatchSize;
        this.queueCapacity = Defaults.queueCapacity;
        this.maxQueueSize = Defaults.maxQueueSize;
        this.batchSize = Defaults.maxBatchSize;
        queue = new EventQueue(batchSize, queueCapacity, events);
        try {
          timer.schedule(reaperTask, this.ageingPeriod, this.ageingPeriod);
          scheduled.set(true);
        }catch(Throwable t){
          if (TorlaNor.isLoggingEnabled()) {
            Log.e("AnalyticsAgent", "Error in scheduling batch-age-checker", t);
          }
        }
      } catch (Throwable t) {
        if (TorlaNor.isLoggingEnabled()) {
          Log.e("AnalyticsAgent", "Error in resetting the variable to default", t);
        }
      }
      // Set after the scheduling attempt whatever its outcome, so a failed schedule still leaves
      // sending on and the next add retries the timer.
      sendActivated.set(true);
      // Passes maxQueueSize, which already holds the default if the fallback above ran.
      EventQueueStore.getInstance().updateClientIdForOldEvents(this.maxQueueSize);
      return;
    } else {
      if (TorlaNor.isLoggingEnabled()) {
        Log.d("AnalyticsAgent", "ageing-batch-reaper thread is already activated. Activate call is ignored");
      }
      return;
    }
  }

  /**
   * @param event
   * @return true if event could be added to the current batch (or is null),
   * otherwise false - if the queue capacity is full.
   */
  boolean add(Event event) {

    if (TorlaNor.isLoggingEnabled()) {
      if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
        Log.e("AnalyticsAgent", "Add Event happen on main thread.");
      }
    }

    // A null event counts as accepted and skips both the reaper restart and the queue.
    if (event == null) {
      return true;
    }
    synchronized (this) {
    // Restarts the reaper when it was never scheduled or when it stopped itself after the session
    // aged out; while sending is still off it only logs.
    if (!scheduled.get()) {
      if (sendActivated.get()) {
        reaperTask = new ReaperTask();
        timer = new Timer("ageing-batch-reaper", true);
        try {
          timer.schedule(reaperTask, this.ageingPeriod, this.ageingPeriod);
          scheduled.set(true);
        } catch (IllegalArgumentException ie) {
          this.ageingPeriod = Defaults.ageingPeriod;
          this.maxBatchSize = Defaults.maxBatchSize;
          this.queueCapacity = Defaults.queueCapacity;
          this.maxQueueSize = Defaults.maxQueueSize;
          this.batchSize = Defaults.maxBatchSize;
          queue = new EventQueue(batchSize, queueCapacity, events);
          try {
            timer.schedule(reaperTask, this.ageingPeriod, this.ageingPeriod);
            scheduled.set(true);
          }catch(Throwable t){
            if (TorlaNor.isLoggingEnabled()) {
              Log.e("AnalyticsAgent", "Error in scheduling batch-age-checker", t);
            }
          }
        } catch (Throwable t) {
          if (TorlaNor.isLoggingEnabled()) {
            Log.e("AnalyticsAgent", "Error in resetting the variable to default", t);
          }
        }
      } else {
        if (TorlaNor.isLoggingEnabled()) {
          Log.d("AnalyticsAgent", "ageing-batch-reaper thread not running. Also not initiated as send is not activated yet");
        }
      }

    }
    }

    // The offer and the sizing check run outside the synchronized block.
    if (queue.offer(event)) {
      // Sends once the size after the offer, plus one, reaches maxBatchSize: with maxBatchSize 5
      // it triggers when size() reports 4. Only one batch is polled per add, and this path does
      // not check failureCount.
      if (queue.size() + 1 >= maxBatchSize) {
        if (sendActivated.get()) {
          EventBatch b = pollBatch();
          if (b != null) {
            if (TorlaNor.isLoggingEnabled()) {
              Log.d("AnalyticsAgent", "sizing-reaper - reaping and sending a batch over http");
              Log.d("AnalyticsAgent", "sizing-reaper - reaping and sending batch id \"" + b.getId() + "\" with \"" + b.getEvents().size() + "\" events over http");
              for (EventRecord e : b.getEvents()) {
                Log.d("AnalyticsAgent", "\tBatch [ " + b.getId() + "] - Event [ id=" + e.getId() + ", data=" + Utils.bytesToString(e.getData().getBytes()) + "]");
              }
            }
            sender.send(b, responseHandler);
          }
        } else {
          if (TorlaNor.isLoggingEnabled()) {
            Log.d("AnalyticsAgent", "sizing-batch-reaper job did not trigger as send is not activated yet");
          }
        }
      }
      return true;
    }
    if (TorlaNor.isLoggingEnabled()) {
      Log.d("AnalyticsAgent", "batch-controller - Looks like queue capacity is full");
    }
    // When the queue is full the event is not kept; trim receives queueCapacity and the false
    // result tells the caller.
    queue.trim(queueCapacity);
    return false;
  }

  /**
   * trigger the timer to cancel itself
   *
   */
  void stopReaper() {
    // Either field may still be null when sending was never activated.
    if (reaperTask != null) {
      reaperTask.cancel();
    }
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }
  }

  void storeSession(String sessionId) {
    queue.setSession(sessionId);
  }

  void flushToDb() {
    try{
      // Failures are logged and swallowed, so callers never see them.
      EventQueueStore.getInstance().flushBufferToDb(null);
    }catch(Exception e){
      if (TorlaNor.isLoggingEnabled()) {
        Log.e("AnalyticsAgent", "Error in flushing buffer to db", e);
      }
    }
  }

  void removeEvent(String id) {
    queue.remove(id);
  }

  public class ResponseHandler implements ResponseCallback {

    @Override
    public void onFailure() {
      if (TorlaNor.isLoggingEnabled()) {
        Log.e("AnalyticsAgent", "Response Failure is received");
      }
      // Only counted here; the reaper reads the count to decide whether to send.
      failureCount.incrementAndGet();
    }

    @Override
    public void onSuccess() {
      if (TorlaNor.isLoggingEnabled()) {
        Log.d("AnalyticsAgent", "Response Success is received, reset the failure to 0");
      }
      // One success clears the whole streak, so the reaper sends again on its next run.
      failureCount.set(0);
    }
  }

  /**
   * The reaper task is responsible for checking the age of current batch
   * and initiating the send of the batch after the ageing period
   */
  private class ReaperTask extends TimerTask {

    @Override
    public void run() {
      // The Timer fires on its own thread, and the work is posted to AppRuntime.handler, so run0
      // runs on that handler's thread; a run0 already posted still runs after the timer is
      // cancelled.
      AppRuntime.handler.post(() -> {
        run0();
      });
    }

    public void run0() {
      try {
        long created = SessionTimer.getCreatedSeconds();
        // Example: created at 1000 s and now at 1901 s gives 901 > 900. The sender is shut down,
        // the session timer is reset and the timer is cancelled, and scheduled goes false so the
        // next add schedules a new one.
        if (Utils.currentTimeMillis() / 1000 - created > getMaxAge()) {
          sender.shutdown();
          SessionTimer.reset();
          reaperTask.cancel();
          timer.cancel();
          timer.purge();
          scheduled.set(false);
        } else {
          // Flush events to DB
          try{
            // Buffered events are written to the store first; a failure here is logged and the run
            // still goes on to poll.
            EventQueueStore.getInstance().flushBufferToDb(null);
          }catch(Throwable t){
            if (TorlaNor.isLoggingEnabled()) {
              Log.e("AnalyticsAgent", "Error in flushing buffer to db", t);
            }
          }

          if (TorlaNor.isLoggingEnabled()) {
            Log.d("AnalyticsAgent", "Count in DB Before flush-start - " + EventQueueStore.getInstance().getCount2(events));
          }

          // After ten or more consecutive failures this run sends nothing. The timer keeps firing
          // and flushing, and sending resumes once onSuccess resets the count.
          if (failureCount.get() >= 10) {
            if (TorlaNor.isLoggingEnabled()) {
              Log.d("AnalyticsAgent", "Failure count greater than equal to 10 hence returning");
            }
          } else {
            // At most five batches per run; fewer if the queue runs empty or the sizing path holds
            // the lock.
            List batchList = pollBatches(5);
            if (TorlaNor.isLoggingEnabled()) {
              Log.d("AnalyticsAgent", "ageing-reaper-task run - reaping and sending a total of \"" + batchList.size() + "\" batch/s over http");
            }
            for (EventBatch batch : (List<EventBatch>) batchList) {
              try {
                if (TorlaNor.isLoggingEnabled()) {
                  Log.d("AnalyticsAgent", "ageing-reaper-task run - reaping and sending batch id \"" + batch.getId() + "\" with \"" + batch.getEvents().size() + "\" events over http");
                  for (EventRecord e : batch.getEvents()) {
                    Log.d("AnalyticsAgent", "\tBatch [ " + batch.getId() + "] - Event [ id=" + e.getId() + ", data=" + Utils.bytesToString(e.getData().getBytes()) + "]");
                  }
                }
                sender.send(batch, responseHandler);
              } catch (Throwable t) {
                if (TorlaNor.isLoggingEnabled()) {
                  Log.e("AnalyticsAgent", "ageing-reaper-task run - Exception reaping and sending batch id \"" + batch.getId() + "\" with \"" + batch.getEvents().size() + "\" events over http", t);
                }
              }
            }
          }
        }

      } catch (Throwable t) {
        if (TorlaNor.isLoggingEnabled()) {
          Log.e("AnalyticsAgent", "Reaper thread threw an error while reaping. Ignoring exception", t);
        }
      }
    }
  }
}
