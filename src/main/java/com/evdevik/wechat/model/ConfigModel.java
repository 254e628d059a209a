package com.evdevik.wechat.model;

import lombok.Data;

/**
 * One entry of app-config-json: a mini program with its own secret.
 */
@Data
public class ConfigModel {

    private String appId;

    private String secretId;
}
