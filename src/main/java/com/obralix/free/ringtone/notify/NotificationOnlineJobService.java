/*
 * Job that fetches a list of Notify items on a background thread through
 * RingtoneRepository.getNotifies. On the main thread it hands each item to
 * NotificationScheduler.addNotification, then marks the job finished without rescheduling.
 */
package com.obralix.free.ringtone.notify;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.obralix.free.ringtone.RingtoneRepository;
import com.obralix.free.ringtone.NotificationScheduler;
import com.obralix.free.ringtone.model.Notify;
import com.obralix.free.ringtone.RingtoneHelper;

import java.util.List;

public class NotificationOnlineJobService extends JobService {

   @Override
   public boolean onStartJob(JobParameters params) {
      new OnlineTask(this, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      return true;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      // False means a job stopped early is not retried; the running task still calls jobFinished
      // when it completes.
      return false;
   }

   private static class OnlineTask extends AsyncTask<String, Integer, List<Notify>> {
      private final JobService service;
      private final JobParameters params;

      OnlineTask(JobService service, JobParameters params) {
         this.service = service;
         this.params = params;
      }

      @Override
      protected List<Notify> doInBackground(String... params) {
         return RingtoneRepository.getNotifies();
      }

      @Override
      protected void onPostExecute(List<Notify> result) {
         super.onPostExecute(result);
         try {
            // A null list or a failing addNotification lands in the catch, so jobFinished below
            // still runs.
            if (result.size() > 0) {
               // send notifies if any
               for (Notify notify : result) {
                  NotificationScheduler.addNotification(notify);
               }
            }
         } catch (Exception ex) {
            RingtoneHelper.logException(ex);
         }
         service.jobFinished(params, false);
      }
   }
}
