/*
 * Shows a pass or fail banner for the newest aging record. 500 ms after creation, setResultView
 * reads the NVRAM history and takes the newest record. It judges the record with StringUtils and
 * the saved preferences, and colours the background red or green. Tapping the banner opens
 * HistoryDetailActivity for that record and closes this screen. With no record to show, the
 * screen closes at once.
 */
package com.brimevio.AgingTest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TestFinishResultDialogActivity extends Activity {
    private Preferences mPreferences;
    private TextView mResultText;
    private LinearLayout mTextBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_dialog);
        this.mResultText = (TextView) findViewById(R.id.tv_test_result_text);
        this.mTextBackground = (LinearLayout) findViewById(R.id.text_background);
        this.mPreferences = Preferences.getPreferences(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addPrivateFlags(0x88000000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TestFinishResultDialogActivity.this.setResultView();
            }
        }, 500L);
    }

    private void setResultView() {
        boolean exists = StringUtils.ramFileExists();
        try {
            final String[] historyData = NvramOperate.readValue().split("!", -1);
            // With the -1 split, "r1!r2!" gives ["r1","r2",""]; index length-2 picks "r2", and
            // position length-1 = 2 matches ShowHistoryActivity's 1-based numbering.
            final String result = historyData[historyData.length - 2];
            boolean mPass = StringUtils.getTestResult(result, this.mPreferences);
            Log.i("TestFinishResultDialogActivity", "mPass:" + mPass + ",result:" + result + ",exists:" + exists);
            // A missing RAM test file takes precedence over the record result, but only when the
            // shutdown/boot and RAM tests are flagged in StringUtils and enabled in the
            // preferences.
            if (!exists && StringUtils.shutbootTest && StringUtils.ramTest && this.mPreferences.getRamTestValue() && this.mPreferences.getAutoPowerOnOffTestValue()) {
                this.mResultText.setText("create file " + getString(R.string.dialog_result_fail));
                this.mTextBackground.setBackgroundColor(Color.RED);
            } else if (!mPass) {
                this.mResultText.setText(R.string.dialog_result_fail);
                this.mTextBackground.setBackgroundColor(Color.RED);
            } else {
                this.mResultText.setText(R.string.dialog_result_pass);
                this.mTextBackground.setBackgroundColor(Color.GREEN);
            }
            this.mTextBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(TestFinishResultDialogActivity.this, HistoryDetailActivity.class);
                    i.putExtra("history_item_position", historyData.length - 1);
                    i.putExtra("history_item_result", result);
                    TestFinishResultDialogActivity.this.startActivity(i);
                    TestFinishResultDialogActivity.this.finish();
                }
            });
        } catch (Exception e) {
            Log.i("TestFinishResultDialogActivity", "TestFinishResultDialogActivity exception e:" + e.getMessage());
            finish();
        }
    }
}
