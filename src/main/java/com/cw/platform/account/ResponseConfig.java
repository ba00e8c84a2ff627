/*
 * Holds the client configuration returned by an init request and round-trips it as text. The
 * String constructor reads "~"-separated key=value pairs into the fields, and toString writes them
 * back in that layout, so a saved string can be parsed back into the same text-form values. Each
 * serialized key maps to one field, sometimes under a different name, such as bbsurl for forumUrl.
 * Fee codes in msgPayBills are outside this text form and must be set through the setter.
 */
package com.cw.platform.account;

import com.cw.platform.model.FeeCode;
import com.cw.platform.model.PayTypeItem;
import com.cw.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ResponseConfig extends BaseResponse {
    private List<PayTypeItem> payTypes; // 支付方式
    private String content; // 本地配置
    private String payUrl; // 支付服务地址
    private String loginUrl;// 登录服务地址
    private String accountUrl;// 账号服务地址
    /**
     * Serialized under the key downloadurl.
     */
    private String downloadUrl;

	/**
	 * Parsed with Float.parseFloat, so a malformed value throws NumberFormatException out of the
	 * String constructor; it is written back in float form such as 0.5.
	 */
	private float rate; // 充值汇率
	private String currency;// 货币单位
	private boolean serverFlag;// 是否支持开关列表
	private String updateUrl;// 升级地址
	/**
	 * Read with Integer.parseInt, so a non-integer value makes the String constructor throw.
	 */
	private int updateFlag;// 是否强制更新
	private String tipInfo;// 提示信息
	private String shareImage;// 应用分享图片
	/**
	 * Starts at zero, the same as an unset float, and stays there when the text has no
	 * leastcustombill pair.
	 */
	private float leastCustomBill = 0f;// 自定义充值的最小面值。
	/**
	 * Not part of the "~" text form: toString never writes it, so it is lost when a config is
	 * saved as text and parsed back.
	 */
	private List<FeeCode> msgPayBills;// 计费点

	private String servicePhone; // 客服热线
	private String rechargeUrl; // 官网充值链接
	/**
	 * Serialized under the key bbsurl.
	 */
	private String forumUrl; // 官网论坛链接
	private String helpUrl; // 官网帮助链接
	/**
	 * Serialized under the key weburl.
	 */
	private String officialUrl; // 官网链接
	private boolean buoyFlag; // 是否启用浮动快捷窗口
	private boolean logFlag; // 是否输出日志
	private String syncLoginUrl;// 第三方联运登录接口地址

	/**
	 * Serialized under the key mu.
	 */
	private String msgUrl; // 消息盒子地址
	/**
	 * Stored as an int read with Integer.parseInt, unlike the boolean flags around it.
	 */
	private int customAmtFlag; // 是否开启自定义金额

	/**
	 * adsId, adsKey and adsFlag are serialized under the keys ap, ak and es.
	 */
	private String adsId; // 广告id
	private String adsKey; // 广告key
	private int adsFlag; // 广告开关

	private boolean payDiscountFlag;// 充值送(折扣)现金开关
	/**
	 * Read with Integer.parseInt from the spMaxBill key, so non-integer text makes the constructor
	 * throw.
	 */
	private int spMaxBill;// 联运最大金额

	public ResponseConfig() {
		
	}

	/**
	 * Keys are matched exactly and case-sensitively, so "serverflag" is ignored while "serverFlag"
	 * is read. Unknown keys are skipped, and a repeated key keeps its last value. Example:
	 * "rate=0.5~currency=USD~updateFlag=1" sets rate 0.5, currency "USD" and updateFlag 1, leaving
	 * every other field at its default.
	 */
	public ResponseConfig(String str) {
		this();
		// msgPayBills has no key here, so it is filled only through its setter.
		if (!StringUtils.isEmpty(str)) {
			// Values must not contain "~", since each "~" starts a new pair.
			String[] arrs = str.split("~");
			for (String ct : arrs) {
				// A pair is kept only when it has a key, an "=" and a non-empty value, so "key="
				// is skipped. The value runs to the end of the pair, so "a=b=c" stores "b=c" and
				// "k=abc==" stores "abc==".
				String[] kv = ct.split("=", 2);
				if (kv.length == 2 && kv[1].length() > 0) {
					if ("content".equals(kv[0])) {
						this.content = kv[1];
					} else if ("loginurl".equals(kv[0])) {
						this.loginUrl = kv[1];
					} else if ("payurl".equals(kv[0])) {
						this.payUrl = kv[1];
					} else if ("accounturl".equals(kv[0])) {
						this.accountUrl = kv[1];
					} else if ("rate".equals(kv[0])) {
						this.rate = Float.parseFloat(kv[1]);
					} else if ("currency".equals(kv[0])) {
						this.currency = kv[1];
					} else if ("serverFlag".equals(kv[0])) {
						// Boolean.parseBoolean yields true only for "true" in any letter case; any
						// other text gives false rather than an error.
						this.serverFlag = Boolean.parseBoolean(kv[1]);
					} else if ("updateUrl".equals(kv[0])) {
						this.updateUrl = kv[1];
					} else if ("updateFlag".equals(kv[0])) {
						this.updateFlag = Integer.parseInt(kv[1]);
					} else if ("tipinfo".equals(kv[0])) {
						this.tipInfo = kv[1];
					} else if ("shareimage".equals(kv[0])) {
						this.shareImage = kv[1];
					} else if ("leastcustombill".equals(kv[0])) {
						this.leastCustomBill = Float.parseFloat(kv[1]);
					} else if ("rechargeurl".equals(kv[0])) {
						this.rechargeUrl = kv[1];
					} else if ("bbsurl".equals(kv[0])) {
						this.forumUrl = kv[1];
					} else if ("helpurl".equals(kv[0])) {
						this.helpUrl = kv[1];
					} else if ("weburl".equals(kv[0])) {
						this.officialUrl = kv[1];
					} else if ("mu".equals(kv[0])) {
						this.msgUrl = kv[1];
					} else if ("buoyflag".equals(kv[0])) {
						this.buoyFlag = Boolean.parseBoolean(kv[1]);
					} else if ("logflag".equals(kv[0])) {
						this.logFlag = Boolean.parseBoolean(kv[1]);
					} else if ("paydiscountflag".equals(kv[0])) {
						this.payDiscountFlag = Boolean.parseBoolean(kv[1]);
					} else if ("customamtflag".equals(kv[0])) {
						this.customAmtFlag = Integer.parseInt(kv[1]);
					} else if ("ap".equals(kv[0])) {
						this.adsId = kv[1];
					} else if ("ak".equals(kv[0])) {
						this.adsKey = kv[1];
					} else if ("es".equals(kv[0])) {
						this.adsFlag = Integer.parseInt(kv[1]);
					} else if ("spMaxBill".equals(kv[0])) {
						this.spMaxBill = Integer.parseInt(kv[1]);
					} else if ("downloadurl".equals(kv[0])) {
						this.downloadUrl = kv[1];
					} else if ("servicephone".equals(kv[0])) {
						this.servicePhone = kv[1];
					} else if ("syncloginurl".equals(kv[0])) {
						this.syncLoginUrl = kv[1];
					} else if ("paytypes".equals(kv[0])) {
						// A repeated paytypes pair replaces the earlier list instead of adding to
						// it. Example: "paytypes=1:0.5:Card|2:1.0:Bank" yields two items.
						this.payTypes = new ArrayList<PayTypeItem>();
						// The bar is escaped because split takes a regular expression, where a
						// bare | would match the empty string and split between every character.
						for (String type : kv[1].split("\\|")) {
							// The limit of 3 lets a type name keep its own colons, so "2:1.0:A:B"
							// gives typeId 2, rate 1.0 and name "A:B". Each item needs at least
							// three fields, because f[2] is read without a check.
							String[] f = type.split(":", 3);
							PayTypeItem item = new PayTypeItem();
							item.setTypeId(Integer.parseInt(f[0]));
							item.setRate(Float.parseFloat(f[1]));
							item.setTypeName(f[2]);
							this.payTypes.add(item);
						}
					}
				}
			}
		}
	}

	public List<PayTypeItem> getPayTypes() {
		return payTypes;
	}

	public void setPayTypes(List<PayTypeItem> payTypeRecords) {
		this.payTypes = payTypeRecords;
	}

	public String getShareImage() {
		return shareImage;
	}

	public void setShareImage(String strShareImage) {
		this.shareImage = strShareImage;
	}

	/**
	 * True for a config that came from a successful init (status 200).
	 */
	public boolean isInitialized() {
		return getStatus() == 200;
	}

	public float getLeastCustomBill() {
		return leastCustomBill;
	}

	public void setLeastCustomBill(float fleastcustombill) {
		this.leastCustomBill = fleastcustombill;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payurl) {
		this.payUrl = payurl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginurl) {
		this.loginUrl = loginurl;
	}

	public String getAccountUrl() {
		return accountUrl;
	}

	public void setAccountUrl(String accounturl) {
		this.accountUrl = accounturl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadurl) {
		this.downloadUrl = downloadurl;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public boolean isServerFlag() {
		return serverFlag;
	}

	public void setServerFlag(boolean serverFlag) {
		this.serverFlag = serverFlag;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

	public int getCustomAmtFlag() {
		return customAmtFlag;
	}

	public void setCustomAmtFlag(int customamtFlag) {
		this.customAmtFlag = customamtFlag;
	}

	public String getTipInfo() {
		return tipInfo;
	}

	public void setTipInfo(String tipinfo) {
		this.tipInfo = tipinfo;
	}

	public String getAdsId() {
		return adsId;
	}

	public void setAdsId(String adsId) {
		this.adsId = adsId;
	}

	public String getAdsKey() {
		return adsKey;
	}

	public void setAdsKey(String adsKey) {
		this.adsKey = adsKey;
	}

	public int getAdsFlag() {
		return adsFlag;
	}

	public void setAdsFlag(int adsFlag) {
		this.adsFlag = adsFlag;
	}

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String strServicePhone) {
        this.servicePhone = strServicePhone;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public void setRechargeUrl(String strRechargeUrl) {
        this.rechargeUrl = strRechargeUrl;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public void setForumUrl(String strForumUrl) {
        this.forumUrl = strForumUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String strHelpUrl) {
        this.helpUrl = strHelpUrl;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getOfficialUrl() {
        return officialUrl;
    }

    public void setOfficialUrl(String strOfficialUrl) {
        this.officialUrl = strOfficialUrl;
    }

    public String getSyncLoginUrl() {
        return syncLoginUrl;
    }

    public void setSyncLoginUrl(String strSyncloginurl) {
        this.syncLoginUrl = strSyncloginurl;
    }

	public boolean isBuoyFlag() {
		return buoyFlag;
	}

	public void setBuoyFlag(boolean buoyFlag) {
		this.buoyFlag = buoyFlag;
	}

    public boolean isLogFlag() {
        return logFlag;
    }

    public void setLogFlag(boolean logFlag) {
        this.logFlag = logFlag;
    }


	public boolean isPayDiscountFlag() {
		return payDiscountFlag;
	}

	public void setPayDiscountFlag(boolean payDiscountFlag) {
		this.payDiscountFlag = payDiscountFlag;
	}

	public int getSpMaxBill() {
		return spMaxBill;
	}

	public void setSpMaxBill(int spMaxBill) {
		this.spMaxBill = spMaxBill;
	}

	public List<FeeCode> getMsgPayBills() {
		return msgPayBills;
	}

	public void setMsgPayBills(List<FeeCode> msgPayBillRecords) {
		this.msgPayBills = msgPayBillRecords;
	}

	/**
	 * Uses the same "~" and key=value layout and the keys the String constructor reads, so the
	 * cached config is restored by parsing this output again. Pay types are written as
	 * "typeId:rate:typeName" items joined by "|".
	 */
	@Override
	public String toString() {
		// An unset text field is written with an empty value, which the parser skips.
		StringBuilder types = new StringBuilder();
		// A null list and an empty list both write an empty paytypes value, which the parser
		// skips, so either one comes back as null.
		if (payTypes != null) {
			for (PayTypeItem item : payTypes) {
				// The separator goes before every item but the first, so items (1, 0.5, Card) and
				// (2, 1.0, Bank) become "1:0.5:Card|2:1.0:Bank".
				types.append(types.length() > 0 ? "|" : "").append(item.getTypeId()).append(':')
						.append(item.getRate()).append(':').append(item.getTypeName());
			}
		}
		// Numbers and booleans are written directly, so rate 0.5 becomes "rate=0.5" and serverFlag
		// false becomes "serverFlag=false". These values are never empty, so they are always
		// parsed back on reload.
		return "content=" + orEmpty(content) + "~payurl=" + orEmpty(payUrl) + "~loginurl="
				+ orEmpty(loginUrl) + "~accounturl=" + orEmpty(accountUrl) + "~downloadurl="
				+ orEmpty(downloadUrl) + "~rate=" + rate + "~currency=" + orEmpty(currency)
				+ "~serverFlag=" + serverFlag + "~updateUrl=" + orEmpty(updateUrl)
				+ "~updateFlag=" + updateFlag + "~tipinfo=" + orEmpty(tipInfo)
				+ "~shareimage=" + orEmpty(shareImage) + "~leastcustombill="
				+ leastCustomBill + "~servicephone="
				+ orEmpty(servicePhone) + "~rechargeurl=" + orEmpty(rechargeUrl)
				+ "~bbsurl=" + orEmpty(forumUrl) + "~helpurl=" + orEmpty(helpUrl)
				+ "~weburl=" + orEmpty(officialUrl) + "~buoyflag=" + buoyFlag
				+ "~logflag=" + logFlag + "~paydiscountflag="
                + payDiscountFlag + "~syncloginurl=" + orEmpty(syncLoginUrl)
				+ "~mu=" + orEmpty(msgUrl) + "~customamtflag=" + customAmtFlag
				+ "~ap=" + orEmpty(adsId) + "~ak=" + orEmpty(adsKey) + "~es=" + adsFlag
				+ "~spMaxBill=" + spMaxBill + "~paytypes=" + types;
	}

	/**
	 * Keeps a null field from being written as the text "null", which the parser would read back
	 * as a real value.
	 */
	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
