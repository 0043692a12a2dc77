/*
 * Lists the stored aging-test records as numbered buttons. It reads the history string from
 * NvramOperate and splits it on "!", and it shows the no-record text when dataIsEmpty says so.
 * Otherwise each piece except the last gets button bt_history_item_N, coloured by that record's
 * pass flag. A click opens HistoryDetailActivity with the 1-based position and the raw record
 * text.
 */
package com.brimevio.AgingTest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ShowHistoryActivity extends Activity {
    private ArrayList<Button> mButtonMap = new ArrayList<>();
    private String[] historyData;
    private ListView mList;
    private String mTestItemAction;
    private TextView mTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the list is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.show_history);
        this.mTv = (TextView) findViewById(R.id.history_tv);
        String history = NvramOperate.readValue();
        // The -1 limit keeps trailing empty pieces, e.g. "a!b!" becomes ["a","b",""] (length 3),
        // so the loop below makes two buttons.
        this.historyData = history.split("!", -1);
        Log.i("dev_gamma_h", "aging history:" + history);
        if (dataIsEmpty(history)) {
            this.mTv.setVisibility(View.VISIBLE);
            return;
        }
        for (int i = 1; i <= this.historyData.length - 1; i++) {
            // Button ids are looked up by the name "bt_history_item_" plus the index, and R.id
            // defines items 1 to 10.
            this.mButtonMap.add((Button) findViewById(getResources().getIdentifier("bt_history_item_" + i, "id", getPackageName())));
        }
        for (int i = 1; i <= this.mButtonMap.size(); i++) {
            Button button = this.mButtonMap.get(i - 1);
            // The 1-based tag is turned back into an array index in the click handler as position
            // - 1.
            button.setTag(i);
            button.setTextSize(16.0f);
            button.setText(getString(R.string.recod_details_item_title, i));
            int result_color = getResult(this.historyData[i - 1]);
            button.setTextColor(result_color);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    Log.i("dev_gamma_get", "position:" + position);
                    Intent intent = new Intent(ShowHistoryActivity.this.mTestItemAction);
                    intent.setClass(ShowHistoryActivity.this, HistoryDetailActivity.class);
                    intent.putExtra("history_item_position", position);
                    intent.putExtra("history_item_result", ShowHistoryActivity.this.historyData[position - 1]);
                    ShowHistoryActivity.this.startActivity(intent);
                }
            });
        }
    }

    private boolean dataIsEmpty(String history) {
        // History counts as empty when it is null, lacks "100:" or lacks a comma, or when the
        // value stored under "100:" is "-1".
        if (history == null || !history.contains("100:") || !history.contains(",")) {
            return true;
        }
        // Value stored after the "100:" key up to the first comma
        int startLimit = history.indexOf("100:") + "100:".length();
        // Takes the text between "100:" and the first comma, e.g. "100:35,..." gives "35", so the
        // history is not empty.
        String time = history.substring(startLimit, history.indexOf(","));
        Log.i("dev_gamma_time", ",time:" + time);
        return "-1".equals(time);
    }

    // Red for a failed record, green for a passed one, white otherwise
    private int getResult(String origin) {
        int flag = StringUtils.getRecordFlag(origin);
        Log.i("dev_gamma_get_color", "flag:" + flag);
        // Flag 0 maps to red and flag 1 to green; any other flag gives white.
        return flag == 0 ? Color.RED : flag == 1 ? Color.GREEN : Color.WHITE;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
