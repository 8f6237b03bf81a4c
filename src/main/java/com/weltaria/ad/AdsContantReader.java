package com.weltaria.ad;

import com.weltaria.common.ConstantReader;

/**
 * The settings reader, under the name the ad and AppsFlyer code uses: see ConstantReader.
 */
public class AdsContantReader extends ConstantReader {
}
