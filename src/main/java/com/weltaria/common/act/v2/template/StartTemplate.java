package com.weltaria.common.act.v2.template;

/**
 * The first screen of the host Activity ("<package>.StartAct"); it asks for the switch to the game
 * template through notifyState.onStatePush().
 */
public abstract class StartTemplate extends BaseTemplate {
}
