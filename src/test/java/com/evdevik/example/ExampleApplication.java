/*
 * Starts the example Spring context, fetches the WxThirdPlatformService bean, prints one line of
 * "appId token" for each command-line argument, then closes the context and ends the JVM with the
 * context's exit code.
 */
package com.evdevik.example;

import com.evdevik.wechat.service.WxThirdPlatformService;

import me.chanjar.weixin.common.error.WxErrorException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example host application: the bean comes in through spring.factories alone.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) throws WxErrorException {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        WxThirdPlatformService service = context.getBean(WxThirdPlatformService.class);
        // With no arguments the loop is skipped, so the application starts and exits at once.
        for (String appId : args) {
            // A WxErrorException for one app id leaves main at this line, so the later ids are not
            // printed.
            System.out.println(appId + " " + service.getMiniAppAccessToken(appId));
        }
        System.exit(SpringApplication.exit(context));
    }
}
