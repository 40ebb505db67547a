/*
 * Runs fragment background work through two AsyncTask subclasses with the same shape: a pre hook
 * on the main thread, a background hook, then a post hook. mThreadStatus is shared by both and
 * moves from INIT to RUNNING to FINISHED, while onDestroy sets DEAD so late results are dropped.
 * newTask and newQueryTask start a task only when the status is not RUNNING and their own previous
 * task is not running. The query hooks default to the common ones, so overriding basePreOperation
 * and basePostOperation covers both kinds. QueryTask turns an exception from its background hook
 * into a null result.
 */
package com.oblalor.android.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;

public abstract class AbstractBaseFragment extends Fragment {
    public static final String TAG = "AbstractBaseFragment";
    /**
     * Shared by both task kinds, so a running QueryTask also blocks newTask, and the reverse.
     */
    protected int mThreadStatus = THREAD_INIT;
    public static final int THREAD_INIT = 1;
    public static final int THREAD_RUNNING = 2;
    public static final int THREAD_CANCELED = 3;
    public static final int THREAD_FINISHED = 4;
    public static final int THREAD_DEAD = 5;

    protected QueryTask mQueryTask;

    class QueryTask extends AsyncTask<Object, Void, Object[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mThreadStatus = THREAD_RUNNING;
            baseQueryPreOperation();
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            Object[] result;
            try {
                result = baseQueryBackgroundOperation(params);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            boolean isAlive = isResumed();
            // A result is delivered only if the fragment is not destroyed, the task is not
            // cancelled and the fragment is resumed. Otherwise it is dropped and logged.
            if (mThreadStatus != THREAD_DEAD && !isCancelled() && isAlive) {
                mThreadStatus = THREAD_FINISHED;
                baseQueryPostOperation(result);
            } else {
                // A DEAD status is kept, so a destroyed fragment is never marked finished.
                if (mThreadStatus != THREAD_DEAD) {
                    mThreadStatus = THREAD_FINISHED;
                }
                DLog.i(TAG, "程序退出，线程死亡。");
            }
        }
    }

    protected CommonTask mCommonTask;

    public class CommonTask extends AsyncTask<Object, Void, Object[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mThreadStatus = THREAD_RUNNING;
            basePreOperation();
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            // Unlike QueryTask, exceptions from baseBackgroundOperation are not caught here.
            return baseBackgroundOperation(params);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            boolean isAlive = isResumed();
            // Same delivery rule as QueryTask: the result is dropped after onDestroy, after
            // cancel, or while not resumed.
            if (mThreadStatus != THREAD_DEAD && !isCancelled() && isAlive) {
                mThreadStatus = THREAD_FINISHED;
                basePostOperation(result);
            } else {
                if (mThreadStatus != THREAD_DEAD) {
                    mThreadStatus = THREAD_FINISHED;
                }
                DLog.i(TAG, "程序退出，线程死亡。");
            }
        }
    }
    
    protected SLActionBar mSlActionBar;
    /**
     * Handed to the action bar as its back action; subclasses react by overriding onBackClick.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackClick(v);
        }
    };

    protected void onBackClick(View v){
        
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
        DLog.d(TAG, "onDestroy:" + this);
        // Any task still pending after this sees DEAD in onPostExecute and drops its result.
        mThreadStatus = THREAD_DEAD;
    }

    protected void newTask(Object[] params, String concurrentMsg) {
        // Checks the shared flag and this task's own state. After a dropped result the flag is
        // FINISHED and the task is no longer running, so a new task can start. An empty or null
        // concurrentMsg refuses silently.
        if (mThreadStatus != THREAD_RUNNING
                && (mCommonTask == null || mCommonTask.getStatus() != AsyncTask.Status.RUNNING)) {
            mCommonTask = new CommonTask();
            mCommonTask.execute(params);
        } else {
            if (!TextUtils.isEmpty(concurrentMsg)) {
                GUtil.showToast(concurrentMsg);
            }

        }
    }

    protected void newQueryTask(Object[] params, String concurrentMsg) {
        if (mThreadStatus != THREAD_RUNNING
                && (mQueryTask == null || mQueryTask.getStatus() != AsyncTask.Status.RUNNING)) {
            mQueryTask = new QueryTask();
            mQueryTask.execute(params);
        } else {
            if (!TextUtils.isEmpty(concurrentMsg)) {
                GUtil.showToast(concurrentMsg);
            }
        }
    }

    protected void basePreOperation() {
    };

    protected Object[] baseBackgroundOperation(Object... params) {
        return null;
    };

    protected void basePostOperation(Object[] result) {
    };

    protected void baseQueryPreOperation() {
        // By default a query runs the same pre step as a common task.
        basePreOperation();
    };

    /**
     * May throw; QueryTask catches the exception and delivers null to the post hook.
     */
    protected Object[] baseQueryBackgroundOperation(Object... params) throws Exception {
        return null;
    };

    protected void baseQueryPostOperation(Object[] result) {
        basePostOperation(result);
    };

}
