/*
 * Handles the initialization response by filling a ResponseConfig with service URLs, flags, rates,
 * ad settings and the pay-type list. It then saves the encryption string to Prefs and stores the
 * config with AccountCache.saveInitInfo. Next, applyInitSettings points UrlManager's request ids
 * at the returned URLs, and only then is success reported. A missing required field or an
 * unparsable number is reported as ErrorCodes.PARSE_ERROR. When that happens before the pay-type
 * list is done, AccountCache and UrlManager are untouched, though the encryption string may
 * already be in Prefs.
 */
package com.cw.platform.listener;

import android.content.Context;

import com.cw.platform.account.ResponseConfig;
import com.cw.platform.session.AccountCache;
import com.cw.platform.model.PayTypeItem;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.util.UrlManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitHandler implements ResponseListener {

    private Context context;
    private ResultCallback callback;

    public InitHandler(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String responseString, Object target) {

        // A decoding failure is only logged, and the raw body is parsed instead.
        try {
            if (!StringUtils.isEmpty(responseString)) {
                responseString = URLDecoder.decode(responseString, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(responseString);
            int status = jsonObj.getInt("status");
            ResponseConfig init = new ResponseConfig();
            init.setStatus(status);
            if (200 == status) {

                init.setContent(JsonUtil.getString(jsonObj, "content")); // 初始化加密链接串
                init.setPayUrl(JsonUtil.getString(jsonObj, "payurl"));// 支付地址
                init.setLoginUrl(JsonUtil.getString(jsonObj, "loginurl"));// 登陆地址
                init.setAccountUrl(JsonUtil.getString(jsonObj, "accounturl"));// 账户地址
                init.setDownloadUrl(JsonUtil.getString(jsonObj, "downloadurl"));// 下载地址
                init.setShareImage(JsonUtil.getString(jsonObj, "shareimage"));// 分享图片
                // leastcustombill must parse as a float. Unlike rate below, it has no fallback,
                // and a NumberFormatException is reported to the callback as a parse error.
                init.setLeastCustomBill(Float.parseFloat(JsonUtil.getString(jsonObj, "leastcustombill")));// 自定义金额
                init.setServicePhone(JsonUtil.getString(jsonObj, "servicephone"));// 客服电话
                init.setRechargeUrl(JsonUtil.getString(jsonObj, "rechargeurl"));// 充值地址
                init.setForumUrl(JsonUtil.getString(jsonObj, "bbsurl"));// 论坛
                init.setHelpUrl(JsonUtil.getString(jsonObj, "helpurl"));// 帮助
                init.setOfficialUrl(JsonUtil.getString(jsonObj, "weburl"));// 官方地址
                init.setSyncLoginUrl(JsonUtil.getString(jsonObj, "syncloginurl"));// 一账通接口
                init.setMsgUrl(JsonUtil.getString(jsonObj, "mu"));//短信计费点地址
                // Each flag arrives as an int, and any nonzero value means true; for example,
                // serverflag 2 sets true and 0 sets false.
                init.setServerFlag(JsonUtil.getInt(jsonObj, "serverflag") != 0 ? true : false);
                init.setBuoyFlag(JsonUtil.getInt(jsonObj, "buoyflag") != 0 ? true : false);
                init.setLogFlag(JsonUtil.getInt(jsonObj, "logflag") != 0 ? true : false);
                init.setPayDiscountFlag(JsonUtil.getInt(jsonObj, "paydiscountflag") != 0 ? true : false);
                // Logging is switched here, in the middle of the parse, so later log output
                // already follows the server's logflag.
                Logger.setLogEnabled(init.isLogFlag());

                // rate stays 1.0 when the "rate" string cannot be parsed, so a bad rate never
                // fails the parse. For example, "abc" leaves 1.0, and each pay type then keeps its
                // own typerate unscaled.
                float rate = 1.0f;
                try {
                    rate = Float.parseFloat(JsonUtil.getString(jsonObj, "rate"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                init.setRate(rate);
                init.setCurrency(JsonUtil.getString(jsonObj, "currency"));// 货币单位

                // Without a Context the encryption string stays in the returned config but is not
                // written to Prefs. saveInitInfo below still receives the null context.
                if (context != null) {
                    Prefs.getInstance(context).putString("encryption_code", init.getContent());
                }

                //set update flags
                init.setUpdateUrl(JsonUtil.getString(jsonObj, "updateurl"));
                init.setUpdateFlag(JsonUtil.getInt(jsonObj, "updateflag"));

                init.setUpdateFlag(JsonUtil.getInt(jsonObj, "updateflag"));
                init.setTipInfo(JsonUtil.getString(jsonObj, "tipinfo"));

                init.setAdsId(JsonUtil.getString(jsonObj, "ap"));
                init.setAdsKey(JsonUtil.getString(jsonObj, "ak"));
                init.setAdsFlag(JsonUtil.getInt(jsonObj, "es"));
                init.setCustomAmtFlag(JsonUtil.getInt(jsonObj, "customamtflag"));
                init.setSpMaxBill(JsonUtil.getInt(jsonObj, "spmaxbill"));

                // getJSONArray throws when "paytypelist" is absent, so a 200 response without it
                // ends as a parse error.
                List<PayTypeItem> payTypeRecords = new ArrayList<PayTypeItem>();
                JSONArray recordArr = jsonObj.getJSONArray("paytypelist");
                for (int i = 0; i < recordArr.length(); ++i) {
                    PayTypeItem record = new PayTypeItem();
                    JSONObject recordObj = recordArr.getJSONObject(i);
                    // typeid arrives as a string and must parse as an integer. A non-numeric value
                    // throws NumberFormatException, which the second catch reports as a parse
                    // error.
                    record.setTypeId(Integer.parseInt(JsonUtil.getString(recordObj, "typeid")));
                    record.setTypeName(JsonUtil.getString(recordObj, "typename"));
                    // A pay type's rate is the global rate times its own typerate. For example,
                    // rate 0.8 and typerate 1.5 give 1.2; with the default 1.0 the typerate is
                    // kept as is.
                    record.setRate(rate * Float.parseFloat(JsonUtil.getString(recordObj, "typerate")));
                    payTypeRecords.add(record);
                }
                init.setPayTypes(payTypeRecords);

                // The config is saved and the URL table set before the callback runs, so both are
                // in place when onSuccess is called.
                AccountCache.saveInitInfo(context, init);
                applyInitSettings(init);

                callback.onSuccess(init);
            } else {
                init.setError(jsonObj.getInt("error"));
                callback.onError(init.getError(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.PARSE_ERROR, e.getMessage());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.PARSE_ERROR, e.getMessage());
        }
    }

    /**
     * 网络请求地址
     *
     * @param config 初始化
     */
    public static void applyInitSettings(ResponseConfig config) {

        //application-----------------------------------------------
        UrlManager.setUrl(100001, AppConfig.serverUrl);//init
        UrlManager.setUrl(100020, AppConfig.serverUrl);//pay callback

        // The two serverUrl ids above are set even when config is null, so those requests work before
        // any config exists. Every id below is set only from a non-null config and is grouped by
        // the config URL it uses.
        if (config != null) {
            //login
            UrlManager.setUrl(100002, config.getLoginUrl());
            // Each call pairs a numeric request id with a URL string read from config. To move a
            // request to another server, move its line into the group for that URL.
            UrlManager.setUrl(100003, config.getLoginUrl());
            UrlManager.setUrl(100004, config.getLoginUrl());
            UrlManager.setUrl(110005, config.getLoginUrl());
            UrlManager.setUrl(110006, config.getLoginUrl());
            UrlManager.setUrl(100008, config.getLoginUrl());
            UrlManager.setUrl(100013, config.getLoginUrl());
            UrlManager.setUrl(120029, config.getLoginUrl());

            UrlManager.setUrl(130001, config.getLoginUrl());
            UrlManager.setUrl(130002, config.getLoginUrl());
            UrlManager.setUrl(200001, config.getLoginUrl());

            //download
            UrlManager.setUrl(100007, config.getDownloadUrl());
            UrlManager.setUrl(100009, config.getDownloadUrl());

            //web pay
            UrlManager.setUrl(100011, config.getPayUrl());
            UrlManager.setUrl(100012, config.getPayUrl());

            UrlManager.setUrl(100017, config.getPayUrl());
            UrlManager.setUrl(110026, config.getPayUrl());

            UrlManager.setUrl(130011, config.getPayUrl());
            UrlManager.setUrl(130012, config.getPayUrl());
            UrlManager.setUrl(200002, config.getPayUrl());
            UrlManager.setUrl(200003, config.getPayUrl());

            //user center
            UrlManager.setUrl(100014, config.getAccountUrl());
            UrlManager.setUrl(100015, config.getAccountUrl());

            UrlManager.setUrl(100016, config.getAccountUrl());
            UrlManager.setUrl(100018, config.getAccountUrl());
            UrlManager.setUrl(100019, config.getAccountUrl());
            UrlManager.setUrl(110023, config.getAccountUrl());
            UrlManager.setUrl(110025, config.getAccountUrl());
            UrlManager.setUrl(130004,config.getAccountUrl());
            UrlManager.setUrl(130005,config.getAccountUrl());
            //message
            UrlManager.setUrl(130003,config.getAccountUrl());
            UrlManager.setUrl(130008, config.getAccountUrl());

            //area server
            UrlManager.setUrl(130006,config.getAccountUrl());
            UrlManager.setUrl(130007,config.getAccountUrl());
            UrlManager.setUrl(130009, config.getAccountUrl());

        }
    }

    @Override
    public void onError(int code, Exception ex) {
        // Passes on the transport error's code and its exception message unchanged.
        callback.onError(code, ex.getMessage());
    }

}
