/*
 * Sets the public static int fields of the nested holder classes to resource ids that are looked
 * up by name at run time. The ids stay 0 until init has run. init stores the application context
 * for ErrorCodes.getMessage and then runs fill once per holder with that holder's resource type.
 * fill asks Resources.getIdentifier for the name resourceName builds from each field, under the
 * calling context's package name. A name with no match still writes 0 into its field and logs a
 * warning, and ErrorCodes.getMessage falls back to "error <code>" when an id is 0.
 */
package com.cw.platform.util;

import java.lang.reflect.Field;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resource ids of the SDK, looked up by name at run time (the ids stay 0 until {@link #init}).
 * One rule: nested class = resource type, field = "cw_" + lower_snake_case(field name),
 * e.g. StringRes.codeHint = R.string.cw_code_hint, LayoutRes.pay_my_card = R.layout.cw_pay_my_card.
 */
public final class ResourceIds {

    /**
     * Filled from "anim" resources: for example, slideInLeftBottom is looked up as
     * cw_slide_in_left_bottom.
     */
    public static final class AnimRes {
        public static int slideInLeftBottom, slideInRightBottom, slideOutLeftBottom,
                slideOutRightBottom;
    }

    /**
     * Filled from "color" resources, so pageBackground becomes color/cw_page_background.
     */
    public static final class ColorRes {
        public static int pageBackground;
    }

    /**
     * Filled from "drawable" resources. The names mix three field styles that resourceName maps to
     * the same form: CLOSE_BTN_BG gives cw_close_btn_bg, btn_primary_bg gives cw_btn_primary_bg,
     * and accountIcon gives cw_account_icon.
     */
    public static final class DrawableIds {
        public static int CLOSE_BTN_BG, CODE_EDIT_BG, COPY_BTN_BG, TITLE_LEFT_DECOR,
                TITLE_RIGHT_DECOR, account, accountIcon, alipayNormalIcon, alipaySelectedIcon,
                arrowDown, arrowUp, avatarIcon, backIcon, bindPhoneBg, bindPhoneIcon,
                btn_primary_bg, btn_secondary_bg, buttonBg, callButtonBackground, cardNormalIcon,
                cardSelectedIcon, changePwdBg, changePwdIcon, checkBoxDrawable, claimBgIcon,
                codeBtnDisabledBg, codeButtonNormal, codeIcon, countIcon, creditNormalIcon,
                creditSelectedIcon, defaultAppIcon, defaultAvatar, dialogIcon, divider, downIcon,
                downloadProgress, editBg, enterGameBtnBg, exitBtnBg, feedbackInputBg,
                forgetAccountBtnBg, forgetPwdBtnBg, forum, grayBtnBg, groupIconMain,
                groupIconSecond, help, iaroundIcon, installedIcon, jcardNormalIcon,
                jcardSelectedIcon, listDivider, loginButtonBackground, loginNavBg,
                loginNavLeftBtnBg, loginNavRightBtnBg, logo, logoBg, logoutBtnBg, logoutIcon,
                mailIcon, manualNormalIcon, manualSelectedIcon, messageBadgeBg, mo9NormalIcon,
                mo9SelectedIcon, navLeftBtnBg, navRightBtnBg, navTitleLeftArrow, navTitleRightArrow,
                optionBtnBg, phoneIcon, phoneNormalIcon, phoneSelectedIcon, popUpBg, pwdIcon,
                pwdLockIcon, qqIcon, registerBtnBackground, securityIcon, selectedBackground, share,
                shareChatIcon, shareFriendIcon, sharePopupBg, shareQqIcon, shareSinaIcon, startIcon,
                stopIcon, sureBtnBg, tab_icon, tab_normal, tab_selected, tenpayNormalIcon,
                tenpaySelectedIcon, unionpayNormalIcon, unionpaySelectedIcon, updateBtnBg,
                updateDialogBg, updateLeftBtnBg, verifyPopupBg, waitIcon, weiboIcon;
    }

    /**
     * Filled from "id" resources, the view ids used in the layouts. A digit does not start a new
     * word, so rb_amount10 gives cw_rb_amount10 and cardAmount0 gives cw_card_amount0.
     */
    public static final class IdRes {
        public static int account_tab, account_tab_text, actionIdView, btn_back, btn_right,
                btn_submit, cardAmount0, cardAmount1, cardAmount2, cardAmount3, cardAmount4,
                cardAmount5, cardAmount6, cardAmount7, cardAmount8, cardCallHint, cardIntroHint,
                cardNoInput, cardPwdInput, cardRateHint, cardSelectHint, cardSubmitBtn,
                close_button, cmccBtn, contentLayout, cuccBtn, descIdView, dialogMessage,
                dialogNegativeButton, dialogPositiveButton, dialogTitle, downloadProgressBar, downloadProgressText,
                et_amount, iconIdView, inputEt, leftBtn, login_container, msgAmount0, msgAmount1,
                msgAmount10, msgAmount11, msgAmount2, msgAmount3, msgAmount4, msgAmount5,
                msgAmount6, msgAmount7, msgAmount8, msgAmount9, msgCallHint, msgPayBtn, msgRateHint,
                msgSelectHint, nameIdView, netAmount0, netAmount1, netAmount10, netAmount11,
                netAmount2, netAmount3, netAmount4, netAmount5, netAmount6, netAmount7, netAmount8,
                netAmount9, netAmountInput, netCallHint, netConfirmBtn, netRateHint, netSelectHint,
                packetGrid, payTypeList, pcCardAmount, pcCardConfirm, pcCardFee, pcCardHint,
                pcCardItem, pcCardNo, pcCardPassword, pcCmccButton, pcCmccHint, pcCmccInstroduce,
                pcConfirmHint, pcCuccButton, pcNextButton, pcOnlineAmount, pcOnlineCallHint,
                pcOnlineConfirmHint, pcOnlineFee, pcOnlineItem, rb_amount1, rb_amount10,
                rb_amount11, rb_amount12, rb_amount2, rb_amount3, rb_amount4, rb_amount5,
                rb_amount6, rb_amount7, rb_amount8, rb_amount9, register_tab, register_tab_text,
                tab_host,
                rightBtn, titleLayout, titleTv, tv_rate, tv_title;
    }

    /**
     * Filled from "layout" resources. customDialog here and StyleRes.customDialog are separate
     * fields, because they are looked up under different types: layout/cw_custom_dialog and
     * style/cw_custom_dialog.
     */
    public static final class LayoutRes {
        public static int customDialog, downloadDialog, inputLayout, login_register,
                login_register_small, packetItemLayout, packetLayout, payCardPanel, payCenter,
                payMsgPanel, payNetPanel, pay_my_card, pcCardForm, pcOnlineForm;
    }

    /**
     * Filled from "string" resources. ErrorCodes.getMessageId returns the error fields, for
     * example errorNetwork, which resolves to string/cw_error_network.
     */
    public static final class StringRes {
        public static int LOADING_IMAGE, RETRIEVE_ACCOUNT_TITLE, RETRIEVE_BY_MAIL,
                RETRIEVE_BY_PHONE, RETRIEVE_PWD_TITLE, SHARE_BTN, SHARE_SINA_TITLE, SHARE_SUCCESS,
                SHARE_TENCENT_TITLE, TENCENT_NOT_AUTHORIZED, accountEmpty, accountHint,
                accountManageTitle, accountSecurityTitle, accountTitle, accountTooShort,
                agreementContent, agreementPrompt, agreementTitle, amount_unit, back, back_to_login,
                bindLaterButton, bindMail, bindMailSuccess, bindMailTitle, bindNowButton, bindPhone,
                bindPhoneTipMessage, bindPhoneTipTitle, bound_phone_tip, callService, callText,
                callUnavailable, cancel, changePwd, changePwdText, chargeRate, codeEmpty, codeError,
                codeHint, codeSent, codeSentToPhone, codeTip, confirm, confirmPurchase,
                confirm_pay_title, countdownText, downloadTitle, downloadUrlEmpty,
                downloadUrlEmptyMessage, download_progress, errorAuthFail, errorNetwork, errorParse,
                errorPayType, errorServer, errorServerBusy, errorServiceBusy, errorUnknown,
                errorWrongPassword, exit, exitLoginTip, exitText, feedbackContent, feedbackTitle,
                fetchingInfo, fetchingWeiboInfo, find_account_mail_success, find_account_mail_tip,
                find_account_phone_success, find_account_phone_tip, find_account_title,
                forgetAccount, forgetPwd, forgetPwdTitle, forgetTitle, formTitle, forumTitle,
                getCodeText, helpTitle, iaroundAuthError, iaroundAuthFailed, init_failed, loggingIn,
                loggingOut, loginRequired, loginText, logout, logoutConfirm, logoutDialogTitle,
                logoutSuccess, mailCodeSent, mailEmpty, mailFormatError, mailHint, mailTip,
                navLeftBtnText, notWifiMessage, ok, passwordEmpty, passwordInvalidChar,
                passwordTitle, passwordTooShort, payFailTip, payTypeAlipay, payTypeCmcc,
                payTypeCreditcard, payTypeCtcc, payTypeCucc, payTypeJcard, payTypeMo9,
                payTypeSavecard, payTypeTenpay, payTypeUnionpay, pay_cancel, pay_fail, pay_success,
                pay_title_alipay, pay_title_mycard, pay_title_tenpay, pay_title_unionpay, paying,
                pcPayConfirmHintFmt, phoneEmpty, phoneFormatError, phoneHint, phoneRegisterTip,
                phoneTip, phone_register, pwdHint, pwdMismatch, qqAuthFailed, quickRegText,
                quickRegisterOk, quick_register, reauthorize, registerText, registering,
                rememberAccount, renewPwdEmpty, resetPwdSuccess, reuseAuth, reuseAuthTip, security,
                shareChat, shareFriend, shareQq, shareSina, smsSendFailed, stringGroupCount0,
                stringGroupCount1, sure, tab_label, thirdLoginTip, tip_amount_empty, tip_min_charge,
                tip_title, title, token_empty, unbindMail, unbindMailSuccess, unbindMailTip,
                unbindMailTitle, unbindPhone, unbind_phone_title, unbind_success,
                unionpay_plugin_install, updateDialogTitle, updateLater, updateNow, verifyTitle,
                weiboAuthFailed, weiboInfoFailed;
    }

    /**
     * Filled from "style" resources: customDialog resolves to style/cw_custom_dialog.
     */
    public static final class StyleRes {
        public static int customDialog;
    }

    /** Used by ErrorCodes.getMessage, which has no Context of its own. */
    static Context appContext;

    public static void init(Context ctx) {
        // The application context is stored so that getMessage can still run after the Activity
        // that called init has gone; ctx itself is used only when it has no application context.
        appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Resources res = ctx.getResources();
        // Every lookup is made under this package name, so the cw_ resources have to be found in
        // the calling app's package.
        String pkg = ctx.getPackageName();
        // The holders can be filled in any order, since each one reads only its own fields;
        // calling init again looks every id up afresh.
        fill(AnimRes.class, "anim", res, pkg);
        fill(ColorRes.class, "color", res, pkg);
        fill(DrawableIds.class, "drawable", res, pkg);
        fill(IdRes.class, "id", res, pkg);
        fill(LayoutRes.class, "layout", res, pkg);
        fill(StringRes.class, "string", res, pkg);
        fill(StyleRes.class, "style", res, pkg);
    }

    private static void fill(Class<?> holder, String type, Resources res, String pkg) {
        // getFields returns only public fields, which covers all the static ints declared in these
        // holders.
        for (Field f : holder.getFields()) {
            int id = res.getIdentifier(resourceName(f.getName()), type, pkg);
            // A missing resource is logged but not skipped, so its field is set to 0 even if an
            // earlier init had set it to something else.
            if (id == 0) {
                Logger.w("ResourceIds", "missing " + type + "/" + resourceName(f.getName()));
            }
            try {
                // The null target works because every field is static.
                f.setInt(null, id);
            } catch (IllegalAccessException e) {
                Logger.e("ResourceIds", e.toString());
            }
        }
    }

    /** accountIcon, ACCOUNT_ICON and account_icon all give "cw_account_icon". */
    static String resourceName(String field) {
        // Each result starts with "cw_", and the remaining characters are lowercased one at a
        // time.
        StringBuilder sb = new StringBuilder("cw_");
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            // An underscore goes in only before an uppercase letter that follows a non-uppercase,
            // non-underscore character. For codeHint, 'H' follows 'e', so the result is
            // cw_code_hint. In ACCOUNT_ICON, the letters after an uppercase letter or after '_'
            // get no extra underscore, so it becomes cw_account_icon. For mo9NormalIcon, 'N'
            // follows '9', which gives cw_mo9_normal_icon.
            if (Character.isUpperCase(c) && i > 0 && !Character.isUpperCase(field.charAt(i - 1))
                    && field.charAt(i - 1) != '_') {
                sb.append('_');
            }
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }
}
