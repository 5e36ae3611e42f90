/*
 * Keeps the job history as one newline-joined string: addHistoricalJob prepends each job's string
 * form, and getHistoricalJobs splits it back through galratraJob.fromString. Both are
 * synchronized, so an add's read and write never interleave with another call.
 */
package com.galratra.driverapp.beta;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The cleared jobs, kept in the default SharedPreferences as their string forms, one a line,
 * newest first.
 */
public class JOBHISTORYMANAGER {
    private static final Settable HISTORICAL_JOBS = new Settable("st_jobhistory", "");

    public static synchronized List<galratraJob> getHistoricalJobs(Context _c) {
        List<galratraJob> jobs = new ArrayList<galratraJob>();

        // An empty store splits into one empty piece, which is skipped, so it yields an empty
        // list.
        for (String s : HISTORICAL_JOBS.getValue(_c).split("\n")) {
            if (!s.isEmpty()) {
                jobs.add(galratraJob.fromString(s));
            }
        }

        return jobs;
    }

    public static synchronized boolean addHistoricalJob(Context _c, galratraJob _job) {
        String jobs = HISTORICAL_JOBS.getValue(_c);

        // The first job is stored alone, so the string never ends in a stray newline.
        if (jobs.isEmpty()) {
            return HISTORICAL_JOBS.putValue(_c, _job.toString());
        }

        return HISTORICAL_JOBS.putValue(_c, _job.toString() + "\n" + jobs);
    }
}
