/*
 * Schedules and cancels delayed notifications through WorkManager. enqueue wraps title and message
 * in input data for a one-time PnWorker request, tagged with the caller's id and delayed by the
 * given milliseconds. enqueueAt turns a date string into that delay and drops times already past,
 * and cancel removes requests by tag or clears all work.
 */
package com.pn.sdk.workManagerPush;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.DateUtil;
import com.pn.sdk.util.PnLog;

import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WorkScheduler {

    public static void enqueue(String id, long delayTimeMillis, String title, String message, Map userExtras) {
        PnLog.verbose("PnSDK WorkManagerHelper","**--workEnqueue()--delay **");
        PnLog.debug("PnSDK WorkManagerHelper","id: "+id+" title: "+title+" message: "+message+" delayTimeMillisSeconds: "+delayTimeMillis);

        Data data = new Data.Builder()
                .putString("title",title)
                .putString("message",message)
                .build();

        // The id becomes a tag, not a unique work name, so enqueuing the same id twice schedules
        // two notifications, and cancel with that id removes both.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(PnWorker.class)
                .setInitialDelay(delayTimeMillis, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag(id)
                .build();

        WorkManager.getInstance(PnApplication.application).enqueue(oneTimeWorkRequest);
    }

    public static void enqueueAt(String id, String targetDate, String title, String message, Map userExtras) {
        PnLog.verbose("PnSDK WorkManagerHelper","**--workEnqueue()-- targetDate String **");

        long currentMills = System.currentTimeMillis();
        // Example: a target one hour ahead of now gives about 3,600,000 ms. A date that fails to
        // parse yields 0 from getDelayMillis, which makes the delay negative, so it is dropped
        // just like a past time.
        long delayTimeMillis = getDelayMillis(targetDate) - currentMills;
        if(delayTimeMillis < 0) {
            PnLog.debug("PnSDK WorkManagerHelper","时间已成为过去时，不加入任务！");
            return;
        }
        PnLog.debug("PnSDK WorkManagerHelper","delayTimeMillis: "+delayTimeMillis);
        enqueue(id, delayTimeMillis, title, message, userExtras);
    }

    public static void cancel(List<String> ids) {
        PnLog.verbose("PnSDK WorkManagerHelper","**--deleteWork()--**");

        // A null or empty list means cancel everything: cancelAllWork stops every unfinished
        // request in this app's WorkManager, not only those scheduled here.
        if (ids != null && !ids.isEmpty()) {
            for (String id:ids) {
                PnLog.debug("PnSDK WorkManagerHelper","cancelAllWorkByTag is: "+id);
                WorkManager.getInstance(PnApplication.application).cancelAllWorkByTag(id);
            }
        } else {
            PnLog.debug("PnSDK WorkManagerHelper","ids is null , delete all work!");
            WorkManager.getInstance(PnApplication.application).cancelAllWork();
        }
    }

    private static long getDelayMillis(String date) {
        PnLog.verbose("PnSDK WorkManagerHelper","**--getDelay()--String **");
        PnLog.debug("PnSDK WorkManagerHelper","string date: "+date);

        long longTime = 0;
        try {
            // The date string must follow the pattern yyyy-MM-dd HH:mm:ss; on a ParseException the
            // result stays 0.
            longTime = DateUtil.parseToMillis(date,"yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        PnLog.debug("PnSDK WorkManagerHelper","long time: "+longTime);
        PnLog.verbose("PnSDK WorkManagerHelper","**--getDelay()--String end**");
        return longTime;
    }
}
