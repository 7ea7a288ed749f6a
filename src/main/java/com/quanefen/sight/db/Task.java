/*
 * Wraps AsyncTask so callers supply the pre-execute, background and post-execute stages as a Steps
 * object instead of subclassing; each override forwards to the matching Steps method.
 */
package com.quanefen.sight.db;

import android.os.AsyncTask;

/**
 * Android Asyncタスク
 */
public class Task<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Steps<Params, Progress, Result> steps;

    public Task(Steps<Params, Progress, Result> steps) {
        this.steps = steps;
    }

    @Override
    protected void onPreExecute() {
        steps.onPreExecute();
    }

    @Override
    protected Result doInBackground(Params... params) {
        return steps.doInBackground(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        steps.onPostExecute(result);
    }

    /**
     * Per AsyncTask, onPreExecute and onPostExecute run on the UI thread and doInBackground on a
     * worker thread; progress is not forwarded.
     */
    public interface Steps<Params, Progress, Result> {

        void onPreExecute();

        Result doInBackground(Params... params);

        void onPostExecute(Result result);
    }

}
