/*
 * Shows the stored notification messages as a grouped list that stays expanded, and reloads it
 * from NotifyManage's tree nodes whenever a notify-update broadcast arrives. The receiver is
 * registered in onResume and unregistered in onPause, so it only applies updates while the screen
 * is in front. The back button reopens the main screen in a fresh task, and the "from" extra
 * chooses its starting tab. The clear button asks NotifyManage to delete its database.
 */
package io.xlink.leedarson.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.NotifyListAdapter;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.manage.NotifyManage;

public class NotifyActivity extends BaseActivity {
    private ExpandableListView expandableListView;
    private NotifyListAdapter notifyListAdapter;
    private IntentFilter myIntentFilter;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_layout);
        initWidget();
        // Read after initWidget; it is only used later, when the back button is tapped.
        from = getIntent().getStringExtra("from");
    }

    @Override
    public void initWidget() {
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_clear).setOnClickListener(this);
        expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
        notifyListAdapter = new NotifyListAdapter(this, NotifyManage.getIns().getTreeNodes());
        expandableListView.setAdapter(notifyListAdapter);
        // Expands each group that exists when the screen is created; this loop does not run again
        // after setData.
        for (int i=0; i<notifyListAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        // Returning true consumes every group click, so the user cannot collapse a group by
        // tapping it.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constant.BROADCAST_NOTIFY_UPDATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so every register is matched by exactly one
        // unregister.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                Intent intent = new Intent(this, MainActivity.class);
                // The literal is compared against from, so a missing or null extra falls through
                // to the setting tab.
                if ("home".equals(from)) {
                    intent.putExtra("data", R.id.home_ll);
                } else if ("room".equals(from)) {
                    intent.putExtra("data", R.id.room_ll);
                } else if ("scene".equals(from)) {
                    intent.putExtra("data", R.id.scene_ll);
                } else {
                    intent.putExtra("data", R.id.setting_ll);
                }
                // CLEAR_TASK together with NEW_TASK clears the current task, so MainActivity
                // starts as a fresh root and does not stack onto an old instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.title_clear:
                NotifyManage.getIns().deleteDatabase();
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.equals(action, Constant.BROADCAST_NOTIFY_UPDATE)){
                // Skips the adapter update once BaseActivity has marked this screen as destroyed.
                if(isDestroy)return;
                notifyListAdapter.setData(NotifyManage.getIns().getTreeNodes());
            }
        }
    };
}
