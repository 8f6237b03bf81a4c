package com.weltaria.common.act.v2.itf;

/**
 * The start template as ActManager.registerStartAct keeps it.
 */
public interface StartPublicInterface {
}
