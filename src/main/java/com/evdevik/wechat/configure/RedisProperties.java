package com.evdevik.wechat.configure;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Redis server that keeps the token state, bound from wechat.redis.*
 */
@Data
@ConfigurationProperties(prefix = "wechat.redis")
public class RedisProperties {

    /**
     * In Redisson's form, redis://host:port
     */
    private String address;

    private int database;

    /**
     * Command timeout in milliseconds; 3000 is Redisson's own default.
     */
    private int timeout = 3000;

    /**
     * Blank means no password.
     */
    private String password;
}
