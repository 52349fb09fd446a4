/*
 * Base type for inputs that yield a value to send and one to print.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

/**
 * 输入框属性
 */
public abstract class InputAttr {

    public abstract String transfer2SendValue();

    public abstract String transfer2PrintValue();
}
