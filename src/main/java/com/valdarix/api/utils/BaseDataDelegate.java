package com.valdarix.api.utils;

import java.util.List;

/**
 * The answer to an ad request of BaseData: one ad, a list of ads, or the reason there is none.
 */
public interface BaseDataDelegate {

    void onRecieveSuccess(ResponseData data);

    void onRecieveSuccess(List<ResponseData> datas);

    /**
     * Called with the reason text when no ad can be given.
     */
    void onRecieveFailed(String error);
}
