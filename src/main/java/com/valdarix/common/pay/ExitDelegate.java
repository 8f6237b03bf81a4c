package com.valdarix.common.pay;

/**
 * The game's exit prompt, shown when the pay platform has no exit of its own (VALDARIXConfigure.exit).
 */
public interface ExitDelegate {

    void showExit();
}
