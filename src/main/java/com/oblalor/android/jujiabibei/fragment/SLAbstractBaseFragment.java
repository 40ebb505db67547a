/*
 * Fragment base that runs background work through two AsyncTask types and overridable hooks:
 * newTask drives basePreOperation, baseBackgroundOperation and basePostOperation, and newQueryTask
 * drives baseQueryPreOperation and baseQueryBackgroundOperation, then basePostOperation. Both
 * tasks share mThreadStatus, so while either kind is running, starting the other is refused.
 * onDestroy marks the status dead and a task finishing afterwards drops its result; results are
 * also dropped when the task was cancelled or the fragment is not resumed at that moment.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

public abstract class SLAbstractBaseFragment extends Fragment {
    public static final String TAG = "SLAbstractBaseFragment";

    /**
     * Task life cycle: INIT before any task, RUNNING from onPreExecute, then FINISHED or CANCELED;
     * DEAD after onDestroy and never overwritten by the tasks.
     */
    public static final int THREAD_INIT = 1;

    public static final int THREAD_RUNNING = 2;

    public static final int THREAD_CANCELED = 3;

    public static final int THREAD_FINISHED = 4;

    public static final int THREAD_DEAD = 5;

    /**
     * Written from both task types on the main thread callbacks; newTask and newQueryTask read it
     * to refuse overlapping work.
     */
    protected int mThreadStatus = THREAD_INIT;

    protected SLActionBar mSlActionBar;

    /**
     * 执行 basePreOperation()/baseBackgroundOperation()/basePostOperation() 的后台任务
     */
    protected CommonTask mCommonTask;

    /**
     * 执行 baseQueryPreOperation()/baseQueryBackgroundOperation() 的后台任务，
     * 结果交给 basePostOperation()
     */
    protected QueryTask mQueryTask;

    protected SLAbstractBaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SLLog.d(TAG, "onDestroy:" + this);
        mThreadStatus = THREAD_DEAD;
    }

    /**
     * activity back键生效
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Exceptions from baseQueryBackgroundOperation are printed and turned into a null result, so
     * basePostOperation must accept null.
     */
    class QueryTask extends AsyncTask<Object, Void, Object[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mThreadStatus = THREAD_RUNNING;
            baseQueryPreOperation();
        }

        @Override
        protected Object[] doInBackground(Object... args) {
            try {
                Object[] result = baseQueryBackgroundOperation(args);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Keeps DEAD so a destroyed fragment is never reported as merely cancelled.
            if (mThreadStatus != THREAD_DEAD) {
                mThreadStatus = THREAD_CANCELED;
            }
        }

        @Override
        protected void onPostExecute(Object[] results) {
            // A result arriving while paused is discarded, not held until resume; the hook runs
            // only for a live, resumed fragment and an uncancelled task.
            if (mThreadStatus == THREAD_DEAD || isCancelled() || !isResumed()) {
                if (mThreadStatus != THREAD_DEAD) {
                    mThreadStatus = THREAD_CANCELED;
                }
                SLLog.i(TAG, "程序退出，线程死亡。");
                return;
            }
            mThreadStatus = THREAD_FINISHED;
            basePostOperation(results);
        }
    }

    public class CommonTask extends AsyncTask<Object, Void, Object[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mThreadStatus = THREAD_RUNNING;
            basePreOperation();
        }

        @Override
        protected Object[] doInBackground(Object... args) {
            // Called without a catch, unlike QueryTask, since baseBackgroundOperation declares no
            // checked exceptions.
            return baseBackgroundOperation(args);
        }

        @Override
        protected void onCancelled() {
            if (mThreadStatus != THREAD_DEAD) {
                mThreadStatus = THREAD_CANCELED;
            }
        }

        @Override
        protected void onPostExecute(Object[] results) {
            // Same drop rules as QueryTask.onPostExecute.
            if (mThreadStatus == THREAD_DEAD || isCancelled() || !isResumed()) {
                if (mThreadStatus != THREAD_DEAD) {
                    mThreadStatus = THREAD_CANCELED;
                }
                SLLog.i(TAG, "程序退出，线程死亡。");
                return;
            }
            mThreadStatus = THREAD_FINISHED;
            basePostOperation(results);
        }
    }

    /**
     * Shared listener that forwards back clicks to onBackClick, so subclasses override one method
     * and attach this object to their views.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackClick(v);
        }
    };

    protected void onBackClick(View v) {

    }

    /**
     * 异步任务新建
     *
     * @param args 参数列表
     */
    protected void newTask(Object[] args, String toastMessage) {
        // Refuses when any task has status RUNNING or the last CommonTask is still running; the
        // toast appears only for a non-empty message, so null or "" refuses silently.
        if (mThreadStatus == THREAD_RUNNING
                || (mCommonTask != null && mCommonTask.getStatus() == AsyncTask.Status.RUNNING)) {
            if (!TextUtils.isEmpty(toastMessage)) {
                SLUtil.showToast(toastMessage);
            }
            return;
        }
        mCommonTask = new CommonTask();
        mCommonTask.execute(args);
    }

    /**
     * 异步任务新建
     *
     * @param args 参数列表
     */
    protected void newQueryTask(Object[] args, String toastMessage) {
        // Same refusal rule, checked against the shared status and the last QueryTask.
        if (mThreadStatus == THREAD_RUNNING
                || (mQueryTask != null && mQueryTask.getStatus() == AsyncTask.Status.RUNNING)) {
            if (!TextUtils.isEmpty(toastMessage)) {
                SLUtil.showToast(toastMessage);
            }
            return;
        }
        mQueryTask = new QueryTask();
        mQueryTask.execute(args);
    }

    protected void basePreOperation() {
    }

    protected Object[] baseBackgroundOperation(Object... args) {
        return null;
    }

    protected void basePostOperation(Object[] results) {
    }

    /**
     * Query tasks reuse the common setup unless a subclass overrides this.
     */
    protected void baseQueryPreOperation() {
        basePreOperation();
    }

    protected Object[] baseQueryBackgroundOperation(Object... args)
            throws Exception {
        return null;
    }

    /**
     * Forwards to basePostOperation, so both task types share one result handler.
     */
    protected void baseQueryPostOperation(Object[] results) {
        basePostOperation(results);
    }
}
