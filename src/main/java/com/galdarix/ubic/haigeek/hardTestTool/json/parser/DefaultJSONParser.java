/*
 * Adds nothing to fastjson's parser; the constructor only passes the input text through.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.parser;

/**
 * fastjson's DefaultJSONParser under this package's name.
 */
public class DefaultJSONParser extends com.alibaba.fastjson.parser.DefaultJSONParser {

    public DefaultJSONParser(String input) {
        super(input);
    }
}
