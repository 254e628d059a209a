package com.evdevik.wechat.service;

import cn.binarywang.wx.miniapp.api.WxMaLiveService;
import cn.binarywang.wx.miniapp.api.WxMaMsgService;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpTemplateMsgService;

/**
 * WeChat Third Platform Service
 */
public interface WxThirdPlatformService {


    /**
     * 获取小程序 AccessToken
     */
    String getMiniAppAccessToken(String appId) throws WxErrorException;

    /**
     * 获取公众号 AccessToken
     */
    String getMpAccessToken(String mpAppId) throws WxErrorException;

    /**
     * 小程序 消息 接口
     */
    WxMaMsgService getMiniAppMsgService(String appId);


    /**
     * 小程序 直播 接口
     */
    WxMaLiveService getMiniAppLiveService(String appId);

    /**
     * 公众号  消息 推送 接口
     */
    WxMpTemplateMsgService getMpTemplateMsgService(String mpAppId);

}
