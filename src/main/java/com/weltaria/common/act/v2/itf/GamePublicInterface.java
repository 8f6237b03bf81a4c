package com.weltaria.common.act.v2.itf;

/**
 * The game template as ActManager.registerGameAct keeps it.
 */
public interface GamePublicInterface {
}
