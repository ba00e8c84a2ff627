/*
 * Maps each platform-server operation to a protocol number, a response handler and a list of
 * name/value fields, and sends every one through call and then send. call looks the address up in
 * UrlManager by protocol number, while verifySign and requestInitInfo post straight to
 * AppConfig.serverUrl through send. send prepends the protocol number, AppConfig.appId and
 * AppConfig.packetId, posts the form, and passes the handler either the body or an error code. The
 * handler then converts the answer for the caller's ResultCallback. Each request runs on its own
 * thread, so answers to several requests can arrive in any order.
 */
package com.cw.platform.session;

import android.content.Context;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseBindCode.BindAction;
import com.cw.platform.account.ResponseBindCodeV2.BindActionV2;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.account.ResponseLogin.LoginType;
import com.cw.platform.listener.ActivationHandler;
import com.cw.platform.listener.BasicResponseHandler;
import com.cw.platform.listener.DownloadUrlHandler;
import com.cw.platform.listener.InitHandler;
import com.cw.platform.listener.LoginResponseHandler;
import com.cw.platform.listener.MailCodeHandler;
import com.cw.platform.listener.MsgBillListHandler;
import com.cw.platform.listener.PacketCodeHandler;
import com.cw.platform.listener.PacketListHandler;
import com.cw.platform.listener.PayHandler;
import com.cw.platform.listener.PhoneCodeHandler;
import com.cw.platform.listener.PhoneRegContentHandler;
import com.cw.platform.listener.ProductListHandler;
import com.cw.platform.listener.QuickRegisterHandler;
import com.cw.platform.listener.ResponseListener;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.model.PayType;
import com.cw.platform.net.NetUtils;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.StringUtils;
import com.cw.platform.util.UrlManager;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 平台服务器接口。每个请求以 POST 表单发往 URL 表中该协议号的地址（签名校验与初始化发往 AppConfig.serverUrl），
 * 参数 protocol 为协议号；应答交给读取其字段的处理器，回调在每个请求各自新开的工作线程上执行（无 Looper）。
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    // ---------------------------------------------------------------- 初始化

    public static void verifySign(Context ctx, String sign, ResultCallback cb) {
        // Activation check: only the sign field is added to the common fields, and
        // ActivationHandler is given ctx along with cb.
        send(AppConfig.serverUrl, 100000, new ActivationHandler(ctx, cb), "sign", sign);
    }

    /** The URL table is filled from this call's answer, so it goes to the base URL itself. */
    public static void requestInitInfo(Context ctx, String sign, ResultCallback cb) {
        send(AppConfig.serverUrl, 100001, new InitHandler(ctx, cb), "sign", sign);
    }

    // ---------------------------------------------------------------- 登录与注册

    /** flag: 1 entered by the user, 0 automatic login. */
    public static void login(Context ctx, String username, String password, String serverId, int flag,
            ResultCallback cb) {
        // flag is posted as its decimal string, so an automatic login sends flag=0.
        call(100002, new LoginResponseHandler(ctx, cb), "username", username, "password", password,
                "serverid", serverId, "flag", String.valueOf(flag));
    }

    public static void register(Context ctx, String username, String password, ResultCallback cb) {
        // Registration answers go through the same LoginResponseHandler as login, so a successful
        // register reaches cb the same way a login result does.
        call(100003, new LoginResponseHandler(ctx, cb), "username", username, "password", password);
    }

    public static void quickRegister(Context ctx, ResultCallback cb) {
        // Posts only the common protocol, appid and packetid fields; QuickRegisterHandler reads
        // the answer.
        call(100004, new QuickRegisterHandler(ctx, cb));
    }

    public static void getPhoneRegisterSms(Context ctx, ResultCallback cb) {
        // Only the common fields are posted; PhoneRegContentHandler parses the answer and is built
        // without a Context.
        call(130001, new PhoneRegContentHandler(cb));
    }

    public static void phoneRegister(Context ctx, String smsContent, String password, ResultCallback cb) {
        // The SMS text is posted as content, and the answer goes through QuickRegisterHandler, the
        // same parser quickRegister uses.
        call(120029, new QuickRegisterHandler(ctx, cb), "content", smsContent, "password", password);
    }

    public static void loginByQQ(Context ctx, String openId, String accessToken, String serverId, int flag,
            ResultCallback cb) {
        // QQ, Weibo and iAround logins share one path: only the protocol number and the LoginType
        // differ, and the ids are always posted as openid and token.
        thirdPartyLogin(ctx, 110005, LoginType.qq, openId, accessToken, serverId, flag, cb);
    }

    public static void loginByWeibo(Context ctx, String uid, String token, String serverId, int flag,
            ResultCallback cb) {
        thirdPartyLogin(ctx, 110006, LoginType.weibo, uid, token, serverId, flag, cb);
    }

    public static void loginByIAround(Context ctx, String openId, String token, String serverId, int flag,
            ResultCallback cb) {
        thirdPartyLogin(ctx, 100013, LoginType.iaround, openId, token, serverId, flag, cb);
    }

    /** The login handler caches the login as a platform account; the cached copy gets the real type. */
    private static void thirdPartyLogin(final Context ctx, int protocol, final LoginType type, String openId,
            String token, String serverId, int flag, final ResultCallback cb) {
        // cb is wrapped so the result can be re-typed and cached again before the caller sees it.
        call(protocol, new LoginResponseHandler(ctx, new ResultCallback() {
            @Override
            public void onSuccess(BaseResponse result) {
                ((ResponseLogin) result).setLoginType(type);
                // setLoginType has already run on this object, so the copy AccountCache stores
                // carries the real type. cb then gets the same object, and the cast relies on
                // LoginResponseHandler delivering a ResponseLogin.
                AccountCache.saveLogin(ctx, (ResponseLogin) result);
                cb.onSuccess(result);
            }

            @Override
            public void onError(int code, String message) {
                // Errors pass straight through, and nothing is cached on failure.
                cb.onError(code, message);
            }
        }), "openid", openId, "token", token, "serverid", serverId, "flag", String.valueOf(flag));
    }

    // ---------------------------------------------------------------- 会话

    public static void logout(Context ctx, long userId, String sessionId, ResultCallback cb) {
        // Session logout by userid and sessionid. The overload below uses the same protocol 100008
        // but posts openid and token instead.
        call(100008, new BasicResponseHandler(cb), "userid", String.valueOf(userId), "sessionid", sessionId);
    }

    public static void logout(Context ctx, String openId, String token, ResultCallback cb) {
        call(100008, new BasicResponseHandler(cb), "openid", openId, "token", token);
    }

    public static void changePassword(Context ctx, long userId, String sessionId, String username, String oldPassword,
            String newPassword, ResultCallback cb) {
        // The current password goes out as oldpassword and the new one as password.
        call(130007, new BasicResponseHandler(cb), "userid", String.valueOf(userId), "sessionid", sessionId,
                "username", username, "oldpassword", oldPassword, "password", newPassword);
    }

    // ---------------------------------------------------------------- 绑定、解绑与找回

    /** Unbound (forget) requests pass user id 0 and an empty session. The code comes back in validatecode. */
    public static void requestPhoneCode(Context ctx, long userId, String sessionId, String username, String phone,
            BindActionV2 action, ResultCallback cb) {
        // The type field comes from action.getType(); bindPhone posts these same fields plus
        // validatecode.
        call(100014, new PhoneCodeHandler(cb), "userid", String.valueOf(userId), "sessionid", sessionId,
                "username", username, "phone", phone, "type", action.getType());
    }

    public static void bindPhone(Context ctx, long userId, String sessionId, String username, String phone,
            BindActionV2 action, String code, ResultCallback cb) {
        // Same fields as requestPhoneCode, plus the received code as validatecode, under protocol
        // 100015.
        call(100015, new BasicResponseHandler(cb), "userid", String.valueOf(userId), "sessionid", sessionId,
                "username", username, "phone", phone, "type", action.getType(), "validatecode", code);
    }

    public static void requestMailCode(Context ctx, long userId, String sessionId, String username, String mail,
            BindAction action, ResultCallback cb) {
        // Mail uses BindAction while phone uses BindActionV2; in both cases the type field comes
        // from getType().
        call(100016, new MailCodeHandler(cb), "userid", String.valueOf(userId), "sessionid", sessionId,
                "username", username, "mail", mail, "type", action.getType());
    }

    public static void bindMail(Context ctx, long userId, String sessionId, String username, String mail,
            BindAction action, String code, ResultCallback cb) {
        call(100018, new BasicResponseHandler(cb), "userid", String.valueOf(userId), "sessionid", sessionId,
                "username", username, "mail", mail, "type", action.getType(), "validatecode", code);
    }

    /** contact is the phone number or the mail address the reset code was sent to. */
    public static void verifyResetCode(Context ctx, String username, String contact, String code, ResultCallback cb) {
        // Checks the code only; resetPassword posts the same username, contact and validatecode
        // again together with the new password.
        call(100019, new BasicResponseHandler(cb), "username", username, "contact", contact, "validatecode", code);
    }

    public static void resetPassword(Context ctx, String username, String contact, String code, String newPassword,
            ResultCallback cb) {
        call(110023, new BasicResponseHandler(cb), "username", username, "contact", contact, "validatecode", code,
                "password", newPassword);
    }

    public static void findAccountByPhone(Context ctx, String phone, ResultCallback cb) {
        // Phone lookup goes to 110025 and mail lookup to 130004. Both answers are read only by
        // BasicResponseHandler.
        call(110025, new BasicResponseHandler(cb), "phone", phone);
    }

    public static void findAccountByMail(Context ctx, String mail, ResultCallback cb) {
        call(130004, new BasicResponseHandler(cb), "mail", mail);
    }

    // ---------------------------------------------------------------- 支付

    /** Opens an order (never pays it). sessionId is the session or the token of the login. */
    public static void requestPay(Context ctx, long userId, String sessionId, PayType payType, String subject,
            String serverId, String amount, String cardNo, String cardPwd, String gameOrder, ResultCallback cb) {
        // payType is posted as its numeric type. cardno and cardpwd are posted for every pay type,
        // each value encoded on its own.
        call(100011, new PayHandler(cb), "userid", String.valueOf(userId), "sessionid", sessionId,
                "paytype", String.valueOf(payType.getType()), "subject", subject, "serverid", serverId,
                "amount", amount, "cardno", cardNo, "cardpwd", cardPwd, "gameorder", gameOrder);
    }

    /** Reports what the client saw of an order (the answer is only logged by callers). */
    public static void reportPayResult(Context ctx, long userId, String sessionId, String serverId, String orderNum,
            String result, ResultCallback cb) {
        // result may be a SubmitResult string such as ordernum=A1&code=1&msg=ok. send encodes it
        // as one value, so its & and = stay inside the result field and add no form fields.
        call(100020, new BasicResponseHandler(cb), "userid", String.valueOf(userId), "sessionid", sessionId,
                "serverid", serverId, "ordernum", orderNum, "result", result);
    }

    public static void getMsgBills(Context ctx, long userId, ResultCallback cb) {
        call(100017, new MsgBillListHandler(cb), "userid", String.valueOf(userId));
    }

    // ---------------------------------------------------------------- 礼包与应用

    public static void getPackets(Context ctx, long userId, ResultCallback cb) {
        call(130005, new PacketListHandler(cb), "userid", String.valueOf(userId));
    }

    public static void getPackCode(Context ctx, String packetId, long userId, ResultCallback cb) {
        // The packet id is posted under the name giftpackid.
        call(130008, new PacketCodeHandler(cb), "giftpackid", packetId, "userid", String.valueOf(userId));
    }

    public static void requestApps(Context ctx, int page, ResultCallback cb) {
        // page is posted as its decimal string.
        call(100007, new ProductListHandler(cb), "page", String.valueOf(page));
    }

    public static void requestDownload(Context ctx, long userId, String token, int productId, String downloadUrl,
            ResultCallback cb) {
        // DownloadUrlHandler is given ctx and productId, in addition to the productid field that
        // is posted.
        call(100009, new DownloadUrlHandler(ctx, productId, cb), "userid", String.valueOf(userId), "token", token,
                "productid", String.valueOf(productId), "downloadurl", downloadUrl);
    }

    // ---------------------------------------------------------------- 统计

    public static void collectGameData(Context ctx, String openId, String token, int dataType, String serverId,
            String role, String level, String extend, ResultCallback cb) {
        // Game data is keyed by openid and token rather than userid, and dataType is posted as a
        // decimal string.
        call(200001, new BasicResponseHandler(cb), "openid", openId, "token", token,
                "datatype", String.valueOf(dataType), "serverid", serverId, "role", role, "level", level,
                "extend", extend);
    }

    /** type: "1" account centre, "4" share. */
    public static void sendStatisticsInfo(Context ctx, long userId, String type, ResultCallback cb) {
        call(130003, new BasicResponseHandler(cb), "userid", String.valueOf(userId), "type", type);
    }

    // ---------------------------------------------------------------- 传输

    private static void call(int protocol, ResponseListener handler, String... params) {
        // The address is looked up at call time. If UrlManager has none for this protocol yet,
        // send reports ERROR_NETWORK instead of posting.
        send(UrlManager.getUrl(protocol), protocol, handler, params);
    }

    /**
     * Posts appid, packetid, protocol and the name/value pairs on a new thread, then hands the body
     * to the handler on that same thread once the connection is closed.
     */
    private static void send(final String url, final int protocol, final ResponseListener handler,
            final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                // conn stays null until postForm returns; the catch block checks this before
                // disconnecting.
                HttpURLConnection conn = null;
                try {
                    // A missing address is raised as an IOException, so the handler still gets an
                    // onError rather than silence.
                    if (StringUtils.isEmpty(url)) {
                        throw new IOException("no url for protocol " + protocol);
                    }
                    // For login the form reads
                    // protocol=100002&appid=X&packetid=Y&username=…&password=…&serverid=…&flag=1.
                    // Only values pass through NetUtils.encode; names are written as they are.
                    StringBuilder form = new StringBuilder("protocol=").append(protocol);
                    form.append("&appid=").append(NetUtils.encode(AppConfig.appId));
                    form.append("&packetid=").append(NetUtils.encode(AppConfig.packetId));
                    // Reads params two at a time as name then value. With an odd count the last
                    // name has no partner, and the i + 1 < length test drops it.
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        form.append('&').append(params[i]).append('=').append(NetUtils.encode(params[i + 1]));
                    }
                    Logger.i(TAG, "protocol " + protocol + " -> " + url);
                    conn = NetUtils.postForm(url, form.toString());
                    // getResponseCode sends the request and waits for the status line.
                    int status = conn.getResponseCode();
                    // Any status but 200 is reported as ERROR_SERVER, with the status in the
                    // exception message, and the body is not read.
                    if (status != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        handler.onError(ErrorCodes.ERROR_SERVER, new IOException("HTTP " + status));
                        return;
                    }
                    body = NetUtils.read(conn);
                } catch (IOException e) {
                    Logger.e(TAG, "protocol " + protocol + ": " + e);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    handler.onError(ErrorCodes.ERROR_NETWORK, e);
                    return;
                }
                // The connection is closed before onSuccess, so the handler works on the string
                // already read; this call passes null as the second argument.
                conn.disconnect();
                handler.onSuccess(body, null);
            }
        }).start();
    }
}
