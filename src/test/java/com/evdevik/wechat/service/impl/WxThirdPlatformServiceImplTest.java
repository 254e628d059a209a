/*
 * Checks against the example application's configured context how WxThirdPlatformService chooses a
 * token source and a service instance for each app id. The listed mini program is served from its
 * own entry, while unlisted ids read tokens that the tests seed into the component storage. Only
 * the first test has a fixed position; the rest run in any order after it.
 */
package com.evdevik.wechat.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdevik.example.ExampleApplication;
import com.evdevik.wechat.configure.auto.WxThirdPlatformAutoConfigure;
import com.evdevik.wechat.service.WxThirdPlatformService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest(classes = ExampleApplication.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WxThirdPlatformServiceImplTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private WxThirdPlatformService service;

    /**
     * The cast throws ClassCastException if the bean is another implementation, and the tests need
     * it to reach getWxOpenConfigStorage.
     */
    private WxThirdPlatformServiceImpl impl() {
        return (WxThirdPlatformServiceImpl) service;
    }

    /**
     * The seeded token lives 5 s and counts as expired under 2 s left, so this runs first.
     */
    @Test
    @Order(1)
    void listedMiniAppUsesItsOwnConfig() throws Exception {
        // With 5 s of life and a 2 s expiry margin, the seeded token is usable only for about the
        // first 3 s after startup.
        assertEquals("accessToken", service.getMiniAppAccessToken("APPID1"));
    }

    @Test
    void beanComesFromTheAutoConfigurationWithComponentStorage() {
        // A count of exactly one shows the auto-configuration was applied once and not registered
        // twice.
        assertEquals(1, context.getBeansOfType(WxThirdPlatformAutoConfigure.class).size());
        assertEquals("wxcomponent0000001", impl().getWxOpenConfigStorage().getComponentAppId());
    }

    @Test
    void unlistedMiniAppAndMpUseTheAuthorizerToken() throws Exception {
        // Neither id is an app-config-json entry, so each must be answered from these authorizer
        // tokens. The 7200 s life keeps them valid through the test.
        impl().getWxOpenConfigStorage().updateAuthorizerAccessToken("wxunlistedma", "maToken", 7200);
        impl().getWxOpenConfigStorage().updateAuthorizerAccessToken("wxmp", "mpToken", 7200);
        assertEquals("maToken", service.getMiniAppAccessToken("wxunlistedma"));
        assertEquals("mpToken", service.getMpAccessToken("wxmp"));
    }

    @Test
    void serviceGettersBindOneServicePerApp() {
        // assertSame shows the instance for an app id is reused. assertNotSame shows that a
        // different app id gets its own instance.
        assertSame(service.getMiniAppMsgService("APPID1"), service.getMiniAppMsgService("APPID1"));
        assertNotSame(service.getMiniAppMsgService("APPID1"), service.getMiniAppMsgService("APPID2"));
        assertSame(service.getMiniAppLiveService("wxma"), service.getMiniAppLiveService("wxma"));
        assertNotSame(service.getMiniAppLiveService("wxma"), service.getMiniAppLiveService("APPID1"));
        assertSame(service.getMpTemplateMsgService("wxmp"), service.getMpTemplateMsgService("wxmp"));
        assertNotSame(service.getMpTemplateMsgService("wxmp"), service.getMpTemplateMsgService("wxmp2"));
    }

    @Test
    void mainPrintsTheSampleEntry() {
        // System.out is swapped so the output of main can be captured. The finally block restores
        // it even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            WxThirdPlatformServiceImpl.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Both placeholder keys of the sample entry must appear in the printed text.
        assertTrue(printed.toString().contains("appId=YOUR_APP_ID"));
        assertTrue(printed.toString().contains("secretId=YOUR_APP_SECRET"));
    }
}
