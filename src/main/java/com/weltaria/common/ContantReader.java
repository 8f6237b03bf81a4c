package com.weltaria.common;

/**
 * The settings reader, under the spelling some callers use: see ConstantReader.
 */
public class ContantReader extends ConstantReader {
}
