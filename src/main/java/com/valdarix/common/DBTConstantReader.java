package com.valdarix.common;

import com.weltaria.common.ConstantReader;

/**
 * The settings reader, under the name the SDK facade uses: see ConstantReader.
 */
public class DBTConstantReader extends ConstantReader {
}
