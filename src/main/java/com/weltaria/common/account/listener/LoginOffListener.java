package com.weltaria.common.account.listener;

/**
 * The player's answer to the account deletion (ThirdLoginOffHelper.doLogOff). After a confirmed
 * deletion the game deletes its own data, then calls VALDARIXConfigure.doAccountLoginOffSuccessStatic.
 */
public interface LoginOffListener {

    /**
     * The player has confirmed, but the SDK user is still signed in at this point.
     */
    void onLoginOffSuccess();

    /**
     * msg is "cancelled" when the player declines or dismisses the dialog.
     */
    void onLoginOffFailed(String msg);
}
