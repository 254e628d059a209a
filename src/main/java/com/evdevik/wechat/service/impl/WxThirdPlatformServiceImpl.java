/*
 * Hands out WeChat access tokens and mini-program message, live and official-account template
 * handles for each app id, on top of the open-platform component service it extends. init first
 * stores the component credentials and an HTTP read timeout in a Redisson-backed config storage.
 * It then registers a directly configured mini-program service for every appId/secretId pair
 * parsed from the JSON app config. Each lookup tries the static maps first and otherwise uses the
 * instance the component service holds for that app id. One Redisson client is shared by the
 * component storage and every per-app config, and destroy closes it.
 */
package com.evdevik.wechat.service.impl;

import cn.binarywang.wx.miniapp.api.WxMaLiveService;
import cn.binarywang.wx.miniapp.api.WxMaMsgService;
import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.api.impl.WxMaServiceImpl;
import cn.binarywang.wx.miniapp.config.WxMaConfig;
import cn.binarywang.wx.miniapp.config.impl.WxMaRedissonConfigImpl;

import com.evdevik.common.util.JsonUtils;
import com.evdevik.wechat.configure.WxThirdPlatformConfig;
import com.evdevik.wechat.model.ConfigModel;
import com.evdevik.wechat.service.WxThirdPlatformService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.common.util.http.apache.DefaultApacheHttpClientBuilder;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.WxMpTemplateMsgService;
import me.chanjar.weixin.open.api.WxOpenMaService;
import me.chanjar.weixin.open.api.impl.WxOpenInRedissonConfigStorage;
import me.chanjar.weixin.open.api.impl.WxOpenServiceImpl;

import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * WeChat open platform service
 */
public class WxThirdPlatformServiceImpl extends WxOpenServiceImpl implements WxThirdPlatformService {

    private static final Logger LOGGER = LoggerFactory.getLogger(WxThirdPlatformServiceImpl.class);

    private final WxThirdPlatformConfig wechatOpenProperties;

    private final RedissonClient redissonClient;

    /**
     * Static, so all instances in the JVM share these entries. The map is keyed by appId, and a
     * duplicate appId in the config replaces the earlier service.
     */
    private static final ConcurrentHashMap<String, WxMaService> WX_MA_SERVICE_MAP = new ConcurrentHashMap<>();

    private static final ConcurrentHashMap<String, WxMpService> WX_MP_SERVICE_MAP = new ConcurrentHashMap<>();


    public WxThirdPlatformServiceImpl(WxThirdPlatformConfig config, RedissonClient redissonClient) {
        this.wechatOpenProperties = config;
        this.redissonClient = redissonClient;
    }


    /**
     * Spring calls this once after construction, and every getter relies on the config storage and
     * map entries it sets.
     */
    @PostConstruct
    public void init() {
        //###redisson config
        WxOpenInRedissonConfigStorage config = new WxOpenInRedissonConfigStorage(redissonClient);
        config.setComponentAppId(wechatOpenProperties.getComponentAppId());
        config.setComponentAppSecret(wechatOpenProperties.getComponentSecret());
        config.setComponentToken(wechatOpenProperties.getComponentToken());
        config.setComponentAesKey(wechatOpenProperties.getComponentAesKey());
        //###httpclient config
        DefaultApacheHttpClientBuilder clientBuilder = DefaultApacheHttpClientBuilder.get();
        // The socket read timeout is given in milliseconds, so 30000 is 30 seconds.
        clientBuilder.setSoTimeout(30000);
        config.setApacheHttpClientBuilder(clientBuilder);
        setWxOpenConfigStorage(config);

        String appConfigJson = wechatOpenProperties.getAppConfigJson();
        // The input is expected to be a JSON array of objects with appId and secretId, the same
        // shape main parses.
        List<ConfigModel> configModels = JsonUtils.toJavaObjectList(appConfigJson, ConfigModel.class);
        // If the parse gives a null or empty list, nothing is registered and every mini-program
        // lookup goes to the component service.
        if (!CollectionUtils.isEmpty(configModels)) {
            for (ConfigModel configModel : configModels) {
                WxMaConfig maConfig = buildWxMaConfig(configModel.getAppId(), configModel.getSecretId());
                WxMaService maService = new WxMaServiceImpl();
                maService.setWxMaConfig(maConfig);
                WX_MA_SERVICE_MAP.put(configModel.getAppId(), maService);
            }
        }

    }

    /**
     * Shuts down the Redisson client when the context closes.
     */
    @PreDestroy
    public void destroy() {
        // The same client also backs the component storage and the per-app configs, so none of
        // them can reach Redis after this.
        redissonClient.shutdown();
    }

    private WxMpService getMpService(String mpAppId) {
        // getOrDefault evaluates its second argument before the lookup, so the component service
        // is asked for this appid's instance on every call, even when the map has one.
        return WX_MP_SERVICE_MAP.getOrDefault(mpAppId, super.getWxOpenComponentService().getWxMpServiceByAppid(mpAppId));
    }

    /**
     * 获取 saaS 小程序实例
     */
    private WxOpenMaService getSaasMiniAppService(String appId) {
        return super.getWxOpenComponentService().getWxMaServiceByAppid(appId);
    }

    /**
     * 获取全局 小程序实例
     */
    private WxMaService getWxMaService(String appId) {
        // Like getMpService, it builds the component-service fallback eagerly, even when a
        // directly configured service is found in the map.
        return WX_MA_SERVICE_MAP.getOrDefault(appId, getSaasMiniAppService(appId));
    }


    @Override
    public String getMiniAppAccessToken(String appId) throws WxErrorException {
        return getWxMaService(appId).getAccessToken();
    }

    @Override
    public String getMpAccessToken(String mpAppId) throws WxErrorException {
        return getMpService(mpAppId).getAccessToken();
    }

    @Override
    public WxMpTemplateMsgService getMpTemplateMsgService(String mpAppId) {
        return getMpService(mpAppId).getTemplateMsgService();
    }

    @Override
    public WxMaMsgService getMiniAppMsgService(String appId) {
        return getWxMaService(appId).getMsgService();
    }

    @Override
    public WxMaLiveService getMiniAppLiveService(String appId) {
        return getWxMaService(appId).getLiveService();
    }


    /**
     * Each config stores its token and tickets in Redis through the shared client, so processes
     * using the same database see the same values. The three checks are independent and each fills
     * only its own expired slot.
     */
    private WxMaConfig buildWxMaConfig(String appId, String secretId) {
        WxMaRedissonConfigImpl config = new WxMaRedissonConfigImpl(redissonClient);
        config.setAppid(appId);
        config.setSecret(secretId);
        // Placeholders only fill an empty slot; a token or ticket already cached in Redis is kept.
        if (config.isAccessTokenExpired()) {
            config.updateAccessToken("accessToken", 5);
        }
        if (config.isJsapiTicketExpired()) {
            config.updateJsapiTicket("jsapiTicket", 5);
        }
        if (config.isCardApiTicketExpired()) {
            config.updateCardApiTicket("cardApiTicket", 5);
        }
        return config;
    }


    /**
     * A standalone entry point that parses a sample config array in the format init reads and
     * prints the result, without touching Redis or the service.
     */
    public static void main(String[] args) {
        String str = "[\n" +
                "    {\n" +
                "        \"appId\": \"YOUR_APP_ID\",\n" +
                "        \"secretId\": \"YOUR_APP_SECRET\"\n" +
                "    }\n" +
                "]";
        List<ConfigModel> configModels = JsonUtils.toJavaObjectList(str, ConfigModel.class);
        System.out.println(configModels);
    }
}
