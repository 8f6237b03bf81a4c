package channel.check;

import com.weltaria.common.utils.ChannelUtil;

public class ChannelChecker {
    public static boolean isHuawei() {
        // A plain substring test: "huawei_cn" matches, but "HUAWEI" does not.
        String chanelStr = ChannelUtil.instance().getAppChannel();
        return chanelStr != null && chanelStr.contains("huawei");
    }
}
