package com.weltaria.common.utils;

import com.weltaria.common.UserApp;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;

import java.util.Random;

public class CommonUtil {

    private static final Random random = new Random();

    /** The interstitial allow flag that UserApp.isAllowShowInter reads. */
    public static void setAllowShowInter(boolean allow) {
        UserApp.setAllowShowInter(allow);
    }

    /** A random number from min to max, both included. */
    public static int getRandom(int min, int max) {
        // max must be at least min, or nextInt throws; max - min + 1 must also fit in an int.
        return min + random.nextInt(max - min + 1);
    }

    /** A valid IMEI: 15 digits, not all the same, with a right Luhn check digit. */
    public static boolean checkIMEI(String imei) {
        // The repeat check rejects numbers like 000000000000000, which would pass the Luhn sum.
        if (imei == null || !imei.matches("\\d{15}") || imei.matches("(\\d)\\1{14}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            // Counted from the right, every second digit is doubled: 7 becomes 14, then 5.
            int digit = imei.charAt(14 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public static String getReverseString(String str) {
        // A null string throws.
        return new StringBuilder(str).reverse().toString();
    }

    /** The server's time now, or the device's before the server has given one. */
    public static long getServerTime() {
        long serverTime = DBTOnlineConfigAgent.getDynamicServerTime();
        return serverTime > 0 ? serverTime : System.currentTimeMillis();
    }
}
