/*
 * Boots the example application with app-config-json set to an empty value, so no mini program is
 * listed with its own secret. It then checks that a mini program token written straight into the
 * component storage is the one getMiniAppAccessToken returns.
 */
package com.evdevik.wechat.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evdevik.example.ExampleApplication;
import com.evdevik.wechat.service.WxThirdPlatformService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The property value after the equals sign is empty, which overrides any configured list for this
 * context only.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = "wechat.open.app-config-json=")
class EmptyAppConfigTest {

    @Autowired
    private WxThirdPlatformService service;

    /**
     * The token is seeded for 7200 s, far longer than the test runs, so expiry cannot affect the
     * result.
     */
    @Test
    void miniAppFallsThroughToTheComponent() throws Exception {
        ((WxThirdPlatformServiceImpl) service).getWxOpenConfigStorage()
                .updateAuthorizerAccessToken("wxonlyauthorized", "authorizedToken", 7200);
        assertEquals("authorizedToken", service.getMiniAppAccessToken("wxonlyauthorized"));
    }
}
