/*
 * Builds one WeChat third-platform service bean when the service interface is on the classpath and
 * no other bean of that type exists. It binds the third-platform and Redis property classes and
 * injects them as fields. The bean method turns the Redis settings into a single-server Redisson
 * client and hands that client, with the platform config, to the implementation.
 */
package com.evdevik.wechat.configure.auto;

import com.evdevik.wechat.configure.RedisProperties;
import com.evdevik.wechat.configure.WxThirdPlatformConfig;
import com.evdevik.wechat.service.WxThirdPlatformService;
import com.evdevik.wechat.service.impl.WxThirdPlatformServiceImpl;

import org.apache.commons.lang3.StringUtils;
import org.redisson.Redisson;
import org.redisson.client.codec.StringCodec;
import org.redisson.config.Config;
import org.redisson.config.SingleServerConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(WxThirdPlatformService.class)
@EnableConfigurationProperties({WxThirdPlatformConfig.class, RedisProperties.class})
public class WxThirdPlatformAutoConfigure {

    // Bound from configuration by the EnableConfigurationProperties above and passed unchanged
    // into the service.
    @Autowired
    private WxThirdPlatformConfig wxThirdPlatformConfig;

    @Autowired
    private RedisProperties redisProperties;

    /**
     * Builds the third platform service on a single-server Redisson client.
     */
    @Bean
    @ConditionalOnMissingBean
    WxThirdPlatformService wxThirdPlatformService() {
        Config config = new Config();
        // Strings in and out of Redis are stored as plain text rather than Redisson's default
        // binary encoding.
        config.setCodec(new StringCodec());
        SingleServerConfig singleServerConfig = config.useSingleServer();
        // Address, database index and timeout come straight from the properties, and at least one
        // idle connection is always kept open.
        singleServerConfig.setAddress(redisProperties.getAddress())
                .setDatabase(redisProperties.getDatabase())
                .setTimeout(redisProperties.getTimeout())
                .setConnectionMinimumIdleSize(1);
        // A blank or whitespace-only password is never set, so the connection is then made without
        // authentication.
        if (StringUtils.isNotBlank(redisProperties.getPassword())) {
            singleServerConfig.setPassword(redisProperties.getPassword());
        }

        // Redisson.create connects while the bean is being built, and the service takes over the
        // client and shuts it down when the context closes.
        return new WxThirdPlatformServiceImpl(wxThirdPlatformConfig, Redisson.create(config));
    }
}
