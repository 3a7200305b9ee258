/*
 * Fetches the notification list from RingtoneRepository on the thread pool. It then hands each
 * entry to NotificationScheduler.addNotification on the main thread and finishes the job without
 * asking for a reschedule.
 */
package com.obralix.free.ringtone;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.obralix.free.ringtone.model.Notify;

import java.util.List;

public class NotificationOnlineJobService  extends JobService {
    @Override
    public  boolean onStartJob(JobParameters params){
        new NotifyListTask(this, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }
    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false means a job that the system stops is dropped rather than rescheduled.
        return false;
    }

    private static class NotifyListTask extends AsyncTask<String,Integer,List<Notify>> {
        private final JobService service;
        private final JobParameters params;

        NotifyListTask(JobService service, JobParameters params) {
            this.service = service;
            this.params = params;
        }

        @Override
        protected List<Notify> doInBackground(String... strings) {
            return RingtoneRepository.getNotifies();
        }

        @Override
        protected void onPostExecute(List<Notify> notifyList) {
            super.onPostExecute(notifyList);
            try {
                // A null list throws here and is caught with the other exceptions, so jobFinished
                // still runs; an empty list adds nothing.
                if (notifyList.size() > 0) {
                    for (Notify notify : notifyList) {
                        NotificationScheduler.addNotification(notify);
                    }
                }
            } catch (Exception e) {
                RingtoneHelper.logException(e);
            }
            service.jobFinished(params, false);
        }
    }
}
