/*
 * Reports whether the app channel string, when present, contains "huawei".
 */
package channel.check;

import com.weltaria.common.utils.ChannelUtil;

public class ChannelChecker {
    public static boolean isHuawei() {
        String channel = ChannelUtil.instance().getAppChannel();
        return channel != null && channel.contains("huawei");
    }
}
