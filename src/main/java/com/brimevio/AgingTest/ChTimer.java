/*
 * Counts whole elapsed seconds by reposting a runnable every 1000 ms on the caller's handler. The
 * TextView shows the count as HH:MM:SS. When the count reaches the duration from Preferences, the
 * runnable sends message 0 to the handler instead of reposting. The second constructor resumes
 * from a saved count.
 */
package com.brimevio.AgingTest;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

public class ChTimer {

    private TextView mTextView;
    private Handler mHandler;
    private Context mContext;
    /**
     * Elapsed seconds. CameraTest reads it through getTime to measure how long each camera ran.
     */
    private long mTime = 0;
    private int mDuration;

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mTime += 1;
            mTextView.setText(showTimeCount(mTime * 1000));
            // Reposting ends here. With a duration of 3600, message 0 is sent on the 3600th tick.
            if (mTime >= mDuration) {
                mHandler.sendEmptyMessage(0);
            } else {
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    public ChTimer(Context context, TextView tv, Handler handler) {
        mContext = context;
        mTextView = tv;
        tv.setText("00:00:00");
        mHandler = handler;
        mDuration = Preferences.getPreferences(mContext).getDurationTimeValue();
    }

    public ChTimer(Context context, TextView tv, Handler handler, long time) {
        mContext = context;
        mTextView = tv;
        mTime = time;
        tv.setText(showTimeCount(mTime * 1000));
        mHandler = handler;
        mDuration = Preferences.getPreferences(mContext).getDurationTimeValue();
    }

    public void start() {
        // The check prevents a second runnable from being posted, which would make the count
        // advance twice per second.
        if (!mHandler.hasCallbacks(mRunnable)) {
            mHandler.postDelayed(mRunnable, 1000);
            Log.i("muxinwu1", "ChTimer start");
        }
    }

    public void stop() {
        Log.i("muxinwu1", "ChTimer stop");
        if (mHandler.hasCallbacks(mRunnable)) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public String showTimeCount(long times) {
        // Values of 100 hours or more return zeros, because the hour field only has room for two
        // digits.
        if (times >= 100 * 60 * 60 * 1000) {
            return "00:00:00";
        }
        // Example: 3725000 ms gives hour 1, minute (3725000 - 3600000) / 60000 = 2 and second 5,
        // which is shown as "01:02:05".
        long hourc = times / (60 * 60 * 1000);
        String hour = "0" + hourc;
        hour = hour.substring(hour.length() - 2, hour.length());

        long minuec = (times - hourc * 60 * 60 * 1000) / (60 * 1000);
        String minue = "0" + minuec;
        minue = minue.substring(minue.length() - 2, minue.length());

        long secc = (times - hourc * 60 * 60 * 1000 - minuec * 60 * 1000) / 1000;
        String sec = "0" + secc;
        sec = sec.substring(sec.length() - 2, sec.length());

        return hour + ":" + minue + ":" + sec;
    }

    public String getTimeCount() {
        // Returns the text shown in the view, not a value computed from mTime.
        return mTextView.getText().toString();
    }

    public long getTime() {
        return mTime;
    }
}
