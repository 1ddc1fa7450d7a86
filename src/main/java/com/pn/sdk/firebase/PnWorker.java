/*
 * A WorkManager worker whose doWork only writes a debug log line and reports success, so a
 * scheduled run ends at once.
 */
package com.pn.sdk.firebase;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pn.sdk.util.PnLog;

public class PnWorker extends Worker {
    public PnWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        PnLog.debug("PnSDK PnWorker", "Performing long running task in scheduled job");
        return Result.success();
    }
}
