/*
 * WorkManager worker that, when a scheduled request fires, reads title and message from its input
 * data and posts them through NotificationHelper.
 */
package com.pn.sdk.workManagerPush;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pn.sdk.util.PnLog;

public class PnWorker extends Worker {

    public PnWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        PnLog.verbose("PnSDK PnWorker","**--doWork()--**");
        Data data = getInputData();

        String title = "";
        String message = "";
        if(data != null) {
            // These keys match those WorkScheduler.enqueue writes; a missing key gives null.
            title = data.getString("title");
            message = data.getString("message");
        }
        PnLog.debug("PnSDK PnWorker","title: "+title+" message: "+message);
        NotificationHelper.send(title, message);
        // Success is returned once send returns, so WorkManager does not retry a delivered
        // notification.
        return Result.success();
    }
}
