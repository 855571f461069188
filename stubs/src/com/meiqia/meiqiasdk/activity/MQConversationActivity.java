// Stand-in for the MeiQia customer-chat screen (SDK not served here): shows the client info it was given, views built in code.
package com.meiqia.meiqiasdk.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's screen is a live customer-service chat; this one only lists the client info, sorted by
 * key, and sends nothing.
 */
public class MQConversationActivity extends AppCompatActivity {
    public static final String EXTRA_CLIENT_INFO = "clientInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText("在线客服");
        root.addView(title);
        @SuppressWarnings("unchecked")
        Map<String, String> info = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_CLIENT_INFO);
        if (info != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(info).entrySet()) {
                TextView line = new TextView(this);
                line.setPadding(0, pad / 2, 0, 0);
                line.setText(e.getKey() + ": " + e.getValue());
                root.addView(line);
            }
        }
        setContentView(root);
    }
}
