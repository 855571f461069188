/*
 * Runs one-tap phone-number login through MobSDK SecVerify and falls back to the verification-code
 * dialog when needed. init grants the privacy policy, sets debug mode and pre-verifies. verify
 * shows a wait dialog, applies the page UI from SecVerifyUI and starts verification. A successful
 * verification is exchanged with the backend for a user session, which updates UserInfo, posts a
 * LoginEvent and stores the channel's coin_status for the payment list.
 */
package com.lanvilin.duoyou.utils;

import android.app.Activity;
import android.util.ArrayMap;
import android.util.Log;

import com.lanvilin.duoyou.R;
import com.lanvilin.duoyou.ShowLogDialogKt;
import com.lanvilin.duoyou.api.BlindBoxApiKt;
import com.lanvilin.duoyou.api.UserApiKt;
import com.lanvilin.duoyou.entity.user.UserInfo;
import com.lanvilin.duoyou.view.dialog.BaseDialog;
import com.lanvilin.duoyou.view.dialog.WaitDialog;
import com.duoyou.develop.utils.AppInfoUtils;
import com.duoyou.develop.utils.SPManager;
import com.duoyou.develop.utils.eventbus.EventBusUtils;
import com.duoyou.develop.utils.eventbus.LoginEvent;
import com.duoyou.develop.utils.http.JSONUtils;
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback;
import com.mob.MobSDK;
import com.mob.secverify.OperationCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;

public class SecVerifyUtils {
    public static void init() {
        // Policy consent is reported before the debug flag is set and before pre-verification
        // runs.
        MobSDK.submitPolicyGrantResult(true, null);
        SecVerify.setDebugMode(AppInfoUtils.isDebug());
        // preVerify only logs its outcome; nothing here waits for it before verify is called.
        SecVerify.preVerify(new OperationCallback() {
            @Override
            public void onComplete(Object data) {
                Log.e("onComplete:欲登录1 ", "onComplete");
            }

            @Override
            public void onFailure(VerifyException e) {
                Log.e("onComplete:欲登录2 ", e.getMessage());
            }
        });
    }

    public static void verify(Activity activity) {
        //旋转等待框
        BaseDialog waitDialog = new WaitDialog.Builder(activity).setCancelable(false).create();
        waitDialog.show();
        //调用UI配置
        SecVerifyUI(activity);
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {//其他方式登录
                // Choosing another login method opens the code-login dialog and then closes the
                // one-tap page.
                ShowLogDialogKt.showVerificationCodeLogDialog(activity, false);
                SecVerify.finishOAuthPage();
                waitDialog.dismiss();
            }

            @Override
            public void onUserCanceled() {//点击关闭按钮
                SecVerify.finishOAuthPage();
                waitDialog.dismiss();
            }

            @Override
            public void onComplete(VerifyResult data) {
                // The wait dialog closes as soon as the operator result arrives, before the
                // backend login starts; the one-tap page stays open until that call finishes.
                waitDialog.dismiss();
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("opToken", data.getOpToken());
                map.put("token", data.getToken());
                map.put("operator", data.getOperator());//用户运营商
                // opToken, token and operator from SecVerify are sent to the backend, whose
                // response is the user data that updateUserInfo parses.
                UserApiKt.userLoginMobtech(map, new MyGsonCallback() {
                    @Override
                    public void onSuccessNoCode(String response) {
                        Log.e("确认收货", response);
                        UserInfo.getInstance().updateUserInfo(response);
                        // The LoginEvent is posted after UserInfo is updated, so subscribers see
                        // the new session; the access token read below also comes from that
                        // update.
                        EventBusUtils.post(new LoginEvent(true));
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("channel", AppInfoUtils.getChannel());
                        map.put("token", UserInfo.getInstance().getAccessToken());
                        BlindBoxApiKt.blindChannelConfigInfo(map, new MyGsonCallback() {
                            @Override
                            public void onSuccessNoCode(String response) {
                                // coin_status is saved for ListOptionUtil.initPaymentModeList;
                                // optInt yields 0 when the key is absent, which leaves the coin
                                // option off.
                                int coinStatus = JSONUtils.formatJSONObject(response).optInt("coin_status");
                                SPManager.putValue("coin_status", coinStatus);
                            }
                        });

                        // finishOAuthPage is called once the channel-config request is issued, not
                        // inside that request's callback.
                        SecVerify.finishOAuthPage();
                    }

                    @Override
                    public void onFailureNoCode() {
                        // After a failed backend login, UserInfo is not updated and no LoginEvent
                        // is posted; the user falls back to the code-login dialog.
                        super.onFailureNoCode();
                        ShowLogDialogKt.showVerificationCodeLogDialog(activity, false);
                        SecVerify.finishOAuthPage();
                        //用户登录接口失败->没有进行登录操作
                    }
                });
            }

            @Override
            public void onFailure(VerifyException e) {
                waitDialog.dismiss();
                ShowLogDialogKt.showVerificationCodeLogDialog(activity, false);
                SecVerify.finishOAuthPage();
            }
        });
    }

    /**
     * Builds the one-tap login page's look from app drawables, colours and dimensions, and hands
     * it to SecVerify.setUiSettings.
     */
    private static void SecVerifyUI(Activity activity) {
        UiSettings settings = new UiSettings.Builder()
                .setImmersiveTheme(true)//使用沉浸式状态栏
                .setBackgroundImgId(R.drawable.logout_bg)//页面背景资源id
                .setLogoImgId(R.drawable.logout_bg_icon)//logo图标资源id
                .setNavCloseImgId(R.drawable.logout_close_icon)//导航返回图标资源id
                .setLogoWidth(R.dimen.my_1)//logo图标的width
                .setCheckboxDefaultState(true)//复选框默认状态
                .setLogoHeight(R.dimen.my_2)//logo图标的height
                .setLogoOffsetY(R.dimen.my_3)//logo图标相对导航栏底部偏移量
                .setNumberSizeId(27)//手机号码字体大小
                .setNumberOffsetY(R.dimen.my_4)//手机号码相对导航栏底部的偏移量
                .setNumberColorId(R.color.color_secverify_iphone)//手机号码字体颜色
                .setSwitchAccTextSize(16)//“切换账号”字体大小
                .setSwitchAccText(R.string.secverify_other)//“切换账号”文字内容
                .setSwitchAccOffsetY(R.dimen.my_5)//“切换账号”字体相对导航栏底部的偏移量
                .setSwitchAccColorId(R.color.color_secverify_yzm)//“切换账号”字体颜色
                .setLoginBtnImgId(R.drawable.secverify_bt)//登录按钮背景图资源id
                .setLoginBtnOffsetY(R.dimen.my_6)//登录按钮的顶部相对导航栏底部的偏移量
                .setLoginBtnHeight(50)//登录按钮的height
                .setCheckboxImgId(R.drawable.switch_selector_yamdl)//checkbox资源文件id
                .setAgreementColorId(R.color.color_secverify_yzm)//协议字体颜色
                .setSloganTextColor(R.color.white)
                .setAgreementTextSize(12)//协议字体大小
                .setCheckboxScaleX(0.7f)//checkbox在宽度上的缩放比例
                .setCheckboxScaleY(0.7f)//checkbox在高度上的缩放比例
                .setAgreementOffsetY(R.dimen.my_7)//协议文字相对底部的偏移量
                .setCheckboxOffsetY(R.dimen.my_8)//checkbox相对底部的偏移量
                .setLoginBtnTextSize(20)//登录按钮的文字大小
                .build();

        SecVerify.setUiSettings(settings);
    }

}
