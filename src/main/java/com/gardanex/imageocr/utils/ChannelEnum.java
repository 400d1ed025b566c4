/*
 * Enumerates five channel values, with NO_CHANNEL meaning none applies.
 */
package com.gardanex.imageocr.utils;

public enum ChannelEnum {
    NO_CHANNEL,
    TOUTIAO,
    WEIXIN,
    BAIDU,
    HUAWEI;
}
