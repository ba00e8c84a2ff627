/*
 * Shows the logged-in user's gift packs in a grid and lets them fetch a redemption code for one
 * pack. onCreate first checks the cached session id. With no session it shows a one-button dialog
 * that closes the activity, and it returns before any layout is set. Otherwise initViews binds the
 * title bar and grid, and loadPackets asks ApiClient for the user's packs. A null, empty or failed
 * result opens PlPacketDefaultActivity; any other result goes to showPackets. Each grid button
 * calls requestPackCode, which passes a non-empty code to PacketCopyActivity.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponsePackCode;
import com.cw.platform.account.ResponsePackets;
import com.cw.platform.adapter.PacketAdapter;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.model.Packet;
import com.cw.platform.model.PacketInfo;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包码列表界面显示
 */
public class PlPacketActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * requestPackCode puts the fetched code under this key in the Bundle it starts
     * PacketCopyActivity with.
     */
    public static final String INTENT_CODE_KEY = "intent_code";// 传递礼包码
    public static final String CUSTOM_INFO_KEY = "custom_info";
    public static final String SERVER_ID_KEY = "server_id";
    public static final String CHARGE_KEY = "charge";
    protected static final String TAG = PlPacketActivity.class.getSimpleName();
    public static final Integer[] DEFAULT_AMOUNTS = new Integer[]{10, 30, 50, 100, 500};
    public static final Integer[] MID_AMOUNTS = new Integer[]{30, 50, 100, 500};
    public static final Integer[] HIGH_AMOUNTS = new Integer[]{50, 100};

    private Packet selectedPacket;
    private Button backBtn, rightBtn;
    private GridView packetGrid;
    private PacketAdapter packetAdapter;
    /**
     * Holds the list from the latest ResponsePackets and is replaced on each successful load; grid
     * button callbacks index into it by position.
     */
    private List<Packet> packets;
    /**
     * A fresh ArrayList built by showPackets from packets, so the adapter gets its own list with
     * the same order as packets.
     */
    private List<Packet> displayPackets;
    private List<PacketInfo> packetInfos;
    public static String[] payTypes = {"移动充值卡", "联通充值卡", "骏网一卡通", "支付宝", "财付通",
            "银联卡"};

    String string = "";
    public int[] payTypeIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so it comes ahead of both the login
        // check and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 如果未登录，提示登录后在使用
        if (StringUtils
                .isEmpty(AccountCache.getLoginInfo(PlPacketActivity.this)
                        .getSessionId())) {
            // The negative button text is empty and its listener is null, so only the confirm
            // button acts; confirming finishes the activity, so a user without a session never
            // reaches the grid.
            showAlertDialog(false, 0, getString(ResourceIds.StringRes.tip_title).toString(), getString(
                    ResourceIds.StringRes.loginRequired).toString(), getString(ResourceIds.StringRes.confirm)
                            .toString(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PlPacketActivity.this.finish();
                        }
                    }, "", null);
            // Returning here skips setContentView, initViews and loadPackets, so no view fields
            // are set on this path.
            return;
        }
        setContentView(ResourceIds.LayoutRes.packetLayout);
        // 初始化
        initViews();
        // 加载礼包
        loadPackets();
    }

    private void initViews() {
        ((TextView) findViewById(ResourceIds.IdRes.titleTv))
                .setText("礼包中心");
        // The right title button is hidden, and only the back button gets this activity as click
        // listener, so onClick only ever deals with backBtn.
        rightBtn = (Button) findViewById(ResourceIds.IdRes.rightBtn);
        backBtn = (Button) findViewById(ResourceIds.IdRes.leftBtn);
        rightBtn.setVisibility(View.INVISIBLE);

        packetGrid = (GridView) findViewById(ResourceIds.IdRes.packetGrid);
        backBtn.setOnClickListener(this);
    }

    /**
     * Call only after packets is known to be non-null and non-empty; loadPackets checks both
     * before calling it.
     */
    private void showPackets() {
        displayPackets = new ArrayList<Packet>();
        displayPackets.addAll(packets);
        packetAdapter = new PacketAdapter(this, displayPackets,
                new PacketAdapter.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int position) {
                        // Fast repeat taps are dropped so a double tap sends one code request, not
                        // two.
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        // position indexes packets directly; this works because displayPackets was
                        // copied from packets in the same order.
                        requestPackCode(packets.get(position).getPacketId());

                    }
                });
        packetGrid.setAdapter(packetAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (v.equals(backBtn)) {
            PlPacketActivity.this.finish();
        }

    }

    /**
     * 加载礼包数据
     */
    private void loadPackets() {
        // Both callbacks call hideLoading first, so the loading indicator is cleared on success
        // and on error alike.
        showLoading(null);
        ApiClient.getPackets(PlPacketActivity.this, AccountCache
                .getLoginInfo(PlPacketActivity.this).getUserId(),
                new ResultCallback() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        // Responses of any other type only hide the loading indicator; neither the
                        // grid nor the empty-state screen is shown.
                        if (response instanceof ResponsePackets) {
                            ResponsePackets packetList = (ResponsePackets) response;
                            PlPacketActivity.this.packets = packetList.getPackets();

                            // The list check and screen change run through runOnUiThread so view
                            // and activity work happens on the main thread, whatever thread
                            // delivers the callback.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // A null list and a list of size 0 are treated the same: both
                                    // open the empty-state screen.
                                    if (packets == null
                                            || packets.size() == 0) {
                                        openActivity(PlPacketActivity.this,
                                                PlPacketDefaultActivity.class);
                                    } else {
                                        showPackets();
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideLoading();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Every error code leads to the same empty-state screen as an
                                // empty list; the error code and message are not shown here.
                                openActivity(PlPacketActivity.this,
                                        PlPacketDefaultActivity.class);
                            }
                        });
                    }
                });
    }

    private void requestPackCode(String packetId) {
        showLoading(null);
        // The request sends the chosen pack id together with the user id from the cached login.
        ApiClient.getPackCode(PlPacketActivity.this, packetId, AccountCache
                .getLoginInfo(PlPacketActivity.this).getUserId(),
                new ResultCallback() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        if (response instanceof ResponsePackCode) {
                            // final so the Runnable below can read the code from it.
                            final ResponsePackCode packetCode = (ResponsePackCode) response;
                            // StringUtils.isEmpty filters out a missing code, so only a non-empty
                            // code ever reaches PacketCopyActivity.
                            if (StringUtils.isEmpty(packetCode.getPackCode())) {
                                showToast("获取礼包码失败！");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bundle bundle = new Bundle();
                                        bundle.putString(INTENT_CODE_KEY,
                                                packetCode.getPackCode());
                                        Intent intent = new Intent(
                                                PlPacketActivity.this,
                                                PacketCopyActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideLoading();
                        // The error code is turned into a string resource id by
                        // ErrorCodes.getMessageId, and that text is what the toast shows.
                        showToast(getString(ErrorCodes.getMessageId(errorCode))
                                .toString());

                    }
                });
    }
}
