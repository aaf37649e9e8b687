/*
 * Runs one notification job picked by the first command-line argument, with fixed values in the
 * next positions and every later key=value argument gathered into an ordered parameter map. The
 * push jobs call PushService, the filecast job calls the three file-based UmengPushService sends
 * in turn, and the sms job creates the named provider's service, inits it from ConfigService and
 * sends. With no arguments it does nothing, which lets the tests boot it safely; main closes the
 * context as soon as run returns.
 */
package example;

import com.cq1080.config.service.ConfigService;
import com.cq1080.notification.alibaba.AlibabaSmsConfig;
import com.cq1080.notification.alibaba.AlibabaSmsServiceImp;
import com.cq1080.notification.baidu.BaiduSmsConfig;
import com.cq1080.notification.baidu.BaiduSmsServiceImp;
import com.cq1080.notification.mobile.MobileSmsConfig;
import com.cq1080.notification.mobile.MobileSmsServiceImp;
import com.cq1080.notification.push.PushService;
import com.cq1080.notification.push.umeng.UmengPushService;
import com.cq1080.notification.service.SmsService;
import com.cq1080.rest.APIError;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

/**
 * Plays the Spring Boot application that has this module: the module arrives through
 * spring.factories, ConfigService is the stand-in from stubs/, and the settings come from
 * stubs/example.properties. Runs the job named on the command line (see README.md), then ends.
 */
@SpringBootApplication
@Import(ConfigService.class)
@PropertySource(value = "file:stubs/example.properties", encoding = "UTF-8")
public class NotificationExample implements CommandLineRunner {

    @Resource
    private PushService pushService;
    @Resource
    private UmengPushService umengPushService;
    @Resource
    private ConfigService configService;

    public static void main(String[] args) {
        // close shuts the context down right after the job has run, so the example does not keep
        // running.
        SpringApplication.run(NotificationExample.class, args).close();
    }

    @Override
    public void run(String... args) throws Exception {
        // Without arguments the runner returns at once, so booting the application in tests sends
        // nothing.
        if (args.length == 0) {
            return;
        }
        switch (args[0]) {
            case "broadcast":
                // broadcast title text [key=value...].
                pushService.sendBroadcast(args[1], args[2], pairs(args, 3));
                break;
            case "token":
                // token deviceToken title text [key=value...].
                pushService.sendByToken(args[1], args[2], args[3], pairs(args, 4));
                break;
            case "tag":
                // tag title text tag1,tag2 [key=value...]: the tags come third on the command line
                // but are passed last, split on commas.
                pushService.sendByTag(args[1], args[2], pairs(args, 4), args[3].split(","));
                break;
            case "alias":
                // alias title text aliasType alias [key=value...].
                pushService.sendByAlias(args[1], args[2], args[3], args[4], pairs(args, 5));
                break;
            case "filecast":
                // Takes no further arguments; the three sends run in this fixed order.
                umengPushService.sendAndroidFilecast();
                umengPushService.sendAndroidCustomizedcastFile();
                umengPushService.sendIOSFilecast();
                break;
            case "sms":
                try {
                    // sms provider phone templateCode [key=value...]; prints the boolean that
                    // sendMsg returns.
                    System.out.println("sendMsg: " + sendSms(args[1], args[2], args[3], pairs(args, 4)));
                } catch (APIError e) {
                    // An APIError, such as a refused phone number, is printed with its code
                    // instead of ending the run.
                    System.out.println("APIError " + e.getCode() + ": " + e.getMessage());
                }
                break;
            default:
                // Any other first argument fails the run, with the full argument list in the
                // message.
                throw new IllegalArgumentException("unknown job " + Arrays.toString(args));
        }
    }

    /**
     * Picks the service and its settings class by provider name; each call creates a new,
     * uninitialised service.
     */
    private boolean sendSms(String provider, String phone, String templateCode, Map<String, String> vars)
            throws Exception {
        switch (provider) {
            case "alibaba":
                return sendSms(new AlibabaSmsServiceImp(), AlibabaSmsConfig.class, phone, templateCode, vars);
            case "baidu":
                return sendSms(new BaiduSmsServiceImp(), BaiduSmsConfig.class, phone, templateCode, vars);
            case "mobile":
                return sendSms(new MobileSmsServiceImp(), MobileSmsConfig.class, phone, templateCode, vars);
            default:
                throw new IllegalArgumentException("unknown provider " + provider);
        }
    }

    private <T> boolean sendSms(SmsService<T, ?> service, Class<T> configType, String phone, String templateCode,
            Map<String, String> vars) throws Exception {
        // init runs before sendMsg, with settings read afresh from ConfigService on every call.
        service.init(configService.getConfig(configType));
        return service.sendMsg(phone, templateCode, vars);
    }

    // key=value arguments from index from on, in their given order
    private static Map<String, String> pairs(String[] args, int from) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = from; i < args.length; i++) {
            // Limit 2 splits at the first = only, so a=b=c gives key a and value b=c; an argument
            // without = leaves no pair[1] and throws ArrayIndexOutOfBoundsException.
            String[] pair = args[i].split("=", 2);
            // A repeated key keeps its first position but takes the last value, since
            // LinkedHashMap keeps insertion order on re-insertion.
            params.put(pair[0], pair[1]);
        }
        return params;
    }
}
