/*
 * Runs subclass code on the UI thread after a delay. Start makes the background thread sleep for
 * the given milliseconds, and then the subclass's onPostExecute runs. From Honeycomb on, tasks use
 * the thread pool, so several delays run in parallel instead of queueing one after another.
 */
package com.galratra.driverapp.beta;

import android.os.AsyncTask;
import android.os.Build;

public abstract class PauseAndRun extends AsyncTask<Integer, Void, Void>
    {
        public void Start(Integer _preDelay)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                executeOnExecutor(THREAD_POOL_EXECUTOR, new Integer[]{_preDelay});
            }
            else
            {
                execute(_preDelay);
            }
        }

        @Override
        protected final Void doInBackground(Integer... params)
        {
            try
            {
                // An interrupt is caught and logged, which ends the delay early, but onPostExecute
                // still runs.
                Thread.sleep(params[0]);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected abstract void onPostExecute(Void e);


    }
