/*
 * Lists the gateways of the selected home in a grid with pull-to-refresh turned off. Tapping the
 * gateway that is currently selected opens GatewayDetailsActivity with its MAC; taps on other
 * gateways do nothing.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.GatewayGridAdapter;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

public class GatewayListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private PullToRefreshGridView device_grid_view;
    private GatewayGridAdapter adapter;
    private TextView title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_device_list);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.gateway);
        findViewById(R.id.title_back).setOnClickListener(this);
        device_grid_view = (PullToRefreshGridView) findViewById(R.id.device_grid_view);
        device_grid_view.getRefreshableView().setOnItemClickListener(this);
        device_grid_view.getRefreshableView().setOnItemLongClickListener(this);
        // Pull-to-refresh is off, so the grid shows the gateways present when the screen was
        // created.
        device_grid_view.setMode(IPullToRefresh.Mode.DISABLED);
        // The adapter and onItemClick read the same gateway list of the selected home, so a tap
        // position indexes the item shown.
        adapter = new GatewayGridAdapter(this, HomeManage.getInstance().getSelectHome().getGateways());
        device_grid_view.setAdapter(adapter);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so long presses are not consumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a selected home or gateway, a tap is ignored.
        if (MyApp.getApp().getSelectHome() == null) return;
        if (MyApp.getApp().getSelectHome().getSelectGw() == null) return;
        Gateway device = HomeManage.getInstance().getSelectHome().getGateways().get(position);
        // 只有当前选中的网关才进入网关详情页面
        if (MyApp.getApp().getSelectGw().getMacAddress().equals(device.getMacAddress())) {
            Intent intent = new Intent(this, GatewayDetailsActivity.class);
            // GatewayDetailsActivity reads this MAC under the same "device-mac" key to decide
            // whether the time row is editable.
            intent.putExtra("device-mac", device.getMacAddress());
            startActivity(intent);
        }
    }
}
