/*
 * Shows one history record in a TextView. StringUtils.getHistoryItemRecord builds the record from
 * the result string and list position passed as intent extras. The window stays on and appears
 * over the lock screen. If either extra is missing, a toast is shown and the activity finishes.
 */
package com.brimevio.AgingTest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class HistoryDetailActivity extends Activity{

    private TextView mTv;
    private StringBuffer mItemData;
    private String mTestItemAction;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
    private static ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the record is visible. The next flags turn the screen on and
        // show the activity over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.history_item_activity);
        // -1 is the missing-extra sentinel, and it is checked below together with an empty result.
        int position = getIntent().getIntExtra("history_item_position",-1);
        String origin = getIntent().getStringExtra("history_item_result");
        Log.i("HistoryDetailActivity", "oncreate postion:"+position+"\n" +
                ",,,data:"+origin);
        // A null or empty result, or a missing position, finishes the activity before any view is
        // looked up.
        if(position==-1||TextUtils.isEmpty(origin)){
            Log.i("HistoryDetailActivity", "data exception");
            Toast.makeText(this, "throw exception to finsih",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            mTv = (TextView)findViewById(R.id.history_tag);
            mTv.setText(StringUtils.getHistoryItemRecord(origin,this,position));
        }
    }
}
