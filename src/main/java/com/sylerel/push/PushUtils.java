package com.sylerel.push;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PushUtils {
    /**
     * A fixed id, so a second startPush replaces the pending job instead of adding another.
     */
    public static final int JOB_ID = 1000;

    /**
     * Polls the push server every periodMillis: through JobPushService on Lollipop and later, else
     * through PushService and its alarm.
     */
    public static void startPush(Context context, long periodMillis) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The platform raises a period below its minimum (15 minutes from Nougat on) to that
            // minimum.
            scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, JobPushService.class))
                    .setPeriodic(periodMillis)
                    .build());
        } else {
            // Below Lollipop only PushService is started; periodMillis is not handed to it here.
            context.startService(new Intent(context, PushService.class));
        }
    }
}
