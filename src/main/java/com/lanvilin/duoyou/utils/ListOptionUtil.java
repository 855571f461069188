/*
 * Builds the option rows for the mine page and its about-us page, and the payment-method list for
 * an order, reading saved flags through SPManager. getCheckedPayment then reads back the type mode
 * of the first checked payment entry, or -1 when none is checked.
 */
package com.lanvilin.duoyou.utils;

import com.blankj.utilcode.util.Utils;
import com.lanvilin.duoyou.R;
import com.lanvilin.duoyou.config.OrderTpeConfigKt;
import com.lanvilin.duoyou.entity.common.OptionEntity;
import com.lanvilin.duoyou.entity.wallet.PaymentModeEntity;
import com.duoyou.develop.utils.AppInfoUtils;
import com.duoyou.develop.utils.SPManager;

import java.util.ArrayList;
import java.util.List;

public class ListOptionUtil {
    /**
     * Returns a new list on each call, so a caller may change it without affecting later calls.
     */
    public static List<OptionEntity> initSettingOption() {
        List<OptionEntity> list = new ArrayList<>();
        list.add(new OptionEntity(0, R.drawable.icon_mine_option_coupon, "优惠券",
                "", true, true));
        list.add(new OptionEntity(1, R.drawable.icon_mine_option_address,  "收货地址",
                "", true, true));
        list.add(new OptionEntity(2, R.drawable.icon_mine_option_favorite, "我的收藏",
                "", true, true));
        list.add(new OptionEntity(3, R.drawable.icon_mine_option_server, "",
                "", true, true));
        list.add(new OptionEntity(4, R.drawable.icon_mine_option_about_me, "关于我们",
                "", true, true));
        return list;
    }

    /**
     * 设置页面-关于我们选项
     */
    public static List<OptionEntity> initAboutMeOption(boolean showServerSwitch) {
        List<OptionEntity> list = new ArrayList<>();
        list.add(new OptionEntity(1, 0, "用户协议", "", true, true));
        list.add(new OptionEntity(2, 0, "隐私政策", "", true, true));
        list.add(new OptionEntity(3, 0, "充值协议", "", true, true));
        list.add(new OptionEntity(4, 0, "账号注销", "", true, true));
        list.add(new OptionEntity(5, 0, "检查更新", "v1.4.1", true, true));
        // The server-switch row (id 6) is added only when showServerSwitch is true or in a debug
        // build.
        if (showServerSwitch||AppInfoUtils.isDebug()) {
            // The saved server_release flag falls back to the debug state when unset; true gives
            // the title 切换至正式服 and false gives 切换至测试服.
            boolean release = SPManager.getValue("server_release", AppInfoUtils.isDebug());
            String serverSwitchTitle = release? "切换至正式服" : "切换至测试服";
            list.add(new OptionEntity(6, 0,serverSwitchTitle, "", true, true));
        }
        return list;
    }

    public static List<PaymentModeEntity> initPaymentModeList(int orderType) {
        List<PaymentModeEntity> list = new ArrayList<>();
        // Alipay is added on every call, so the returned list is never empty.
        list.add(new PaymentModeEntity(2, "支付宝", R.drawable.icon_payment_mode_alipay, OrderTpeConfigKt.ORDER_PAYMENT_ALIPAY, true));
        // "coin_status" is written after login from the channel config. Any value above 0 enables
        // the coin option, and only for blind-box orders.
        int coinStatus = SPManager.getValue("coin_status", 0);
        // Example: coin_status 1 with a blind-box order gives two entries, Alipay then coin; any
        // other order type gives Alipay alone.
        if (coinStatus>0&&orderType==OrderTpeConfigKt.ORDER_TYPE_BLIND_BOX) {
            list.add(new PaymentModeEntity(4, "彩币", R.drawable.icon_payment_mode_caibi, OrderTpeConfigKt.ORDER_PAYMENT_COIN, false));
        }
        return list;
    }

    /**
     * Null or empty input and a list with no checked entry both give -1; with several checked
     * entries, the first in list order wins.
     */
    public static int getCheckedPayment(List<PaymentModeEntity> data) {
        if (data == null || data.size() == 0) {
            return -1;
        }
        for (PaymentModeEntity entity : data) {
            if (entity.getCheck()) {
                return entity.getTypeMode();
            }
        }
        return -1;
    }

    private static String getString(int resid) {
        return Utils.getApp().getString(resid);
    }
}
