package com.cw.platform.pay;

/**
 * Reasons for the card gateways' result codes; "-1" for a code without a known reason.
 */
public class PayResultCodes {

    public static String getReason(int code) {
        switch (code) {
        case 101:
            return "卡号或密码错误";
        case 102:
            return "卡内余额不足";
        case 103:
            return "此卡已被使用";
        case 104:
            return "卡面额与订单金额不符";
        case 105:
            return "支付网关繁忙";
        default:
            return "-1";
        }
    }
}
