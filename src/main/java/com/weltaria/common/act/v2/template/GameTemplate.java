package com.weltaria.common.act.v2.template;

import android.os.Bundle;

/**
 * The game screen of the host Activity ("<package>.GameAct"). ActManager calls the pre* hooks
 * while the start template is still current; its lifecycle begins with the switch.
 */
public abstract class GameTemplate extends BaseTemplate {

    /** Right after both templates are built. */
    public void preInit() {
    }

    /** Before the start template's onCreate. */
    public void preOnCreateBeforeSuper(Bundle savedInstanceState) {
    }

    /** After the start template's onCreate. */
    public void preOnCreate(Bundle savedInstanceState) {
    }
}
