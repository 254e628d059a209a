package com.evdevik.wechat.configure;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * WeChat open platform component settings, bound from wechat.open.*
 */
@Data
@ConfigurationProperties(prefix = "wechat.open")
public class WxThirdPlatformConfig {

    private String componentAppId;

    private String componentSecret;

    private String componentToken;

    private String componentAesKey;

    /**
     * JSON array of {appId, secretId} entries for mini programs that use their own secret.
     */
    private String appConfigJson;
}
