/*
 * Checks that SensitiveWordUtil.getSensitiveWord returns the listed words found in a text, as they
 * are written there. It also checks that clean text and null give an empty result.
 */
package com.weltaria.common.sensitiveword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class SensitiveWordUtilTest {

    @Test
    public void findsTheListedWordsInAnyCaseAndNoneInACleanText() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // LinkedHashSet equality ignores order, so only which words were found is compared; the
        // last word is found inside a longer run of characters.
        assertEquals(new LinkedHashSet<>(Arrays.asList("傻逼", "FUCK", "赌博")),
                SensitiveWordUtil.getSensitiveWord("你个傻逼，FUCK off，来赌博彩吧"));
        assertTrue(SensitiveWordUtil.getSensitiveWord("今天天气不错, have fun").isEmpty());
        // Null input gives an empty result rather than an exception.
        assertTrue(SensitiveWordUtil.getSensitiveWord(null).isEmpty());
    }
}
