/*
 * Shows that CommonUtil.setAllowShowInter and UserApp.setAllowShowInter write one shared flag that
 * UserApp.isAllowShowInter reads, because each setter overrides what the other one wrote.
 */
package com.weltaria.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAppTest {

    @Test
    public void bothSettersWriteTheOneAllowFlag() {
        CommonUtil.setAllowShowInter(false);
        assertFalse(UserApp.isAllowShowInter());
        UserApp.setAllowShowInter(true);
        assertTrue(UserApp.isAllowShowInter());
        CommonUtil.setAllowShowInter(false);
        assertFalse(UserApp.isAllowShowInter());
    }
}
