/*
 * Declares the settings the Umeng service loads at startup and reloads on change. These are a
 * production flag, separate Android and iOS key/secret pairs, and Android vendor-channel values.
 * Each field is a ConfigProperty described by @ConfigDes, and the getters that @Data generates are
 * what the service reads.
 */
package com.cq1080.notification.push.umeng;

import com.cq1080.config.annotation.ConfigBean;
import com.cq1080.config.annotation.ConfigDes;
import com.cq1080.config.bean.ConfigContentType;
import com.cq1080.config.bean.ConfigProperty;

import lombok.Data;

/**
 * 友盟推送配置
 */
@ConfigBean(name = "友盟推送设置", sort = 4)
@Data
public class UmengPushConfig {

    /**
     * Read as a boolean, this flag sets the production or test mode on the service's broadcast and
     * parameterised sends.
     */
    @ConfigDes(title = "环境设置", type = ConfigContentType.BOOLEAN, defaultValue = "", require = true, description = "是否生产环境")
    private ConfigProperty production;

    /**
     * This key, together with appSecret, builds every Android cast.
     */
    @ConfigDes(title = "Android appkey", defaultValue = "", require = true, description = "友盟后台获取")
    private ConfigProperty appkey;

    @ConfigDes(title = "Android secret", defaultValue = "", require = true, description = "友盟后台获取")
    private ConfigProperty appSecret;

    /**
     * This key, together with iOSAppSecret, builds every iOS cast, so the two platforms never
     * share credentials.
     */
    @ConfigDes(title = "iOS Apppkey", defaultValue = "", require = true, description = "友盟后台获取")
    private ConfigProperty iOSAppkey;

    @ConfigDes(title = "iOS secret", defaultValue = "", require = true, description = "友盟后台获取")
    private ConfigProperty iOSAppSecret;

    /**
     * Android vendor-channel settings: the activity a vendor-channel notification opens, and the
     * Xiaomi channel id.
     */
    @ConfigDes(title = "Android 厂商通道 activity", defaultValue = "", description = "厂商通道点击后打开的 activity")
    private ConfigProperty channelActivity;

    /**
     * Not marked as required. It is passed to setChannelProperties on the Android unicast,
     * groupcast, customizedcast and filecast.
     */
    @ConfigDes(title = "小米 channel_id", defaultValue = "", description = "小米后台获取")
    private ConfigProperty xiaomiChannelId;

}
