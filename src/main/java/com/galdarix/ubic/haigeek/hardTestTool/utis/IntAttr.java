/*
 * Integer input with min, max and step that maps a value to a step index and an index back to a
 * value.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.text.TextUtils;

import com.galdarix.ubic.haigeek.hardTestTool.command.exception.InvalidCommandValueException;

/**
 * int类型属性
 */
public class IntAttr extends InputAttr {
	public int min, max, step, value;
	public static final int NULL = -1;

	public IntAttr(String value, String min, String max, String step) {
		// An empty value becomes NULL (-1).
		this.value = TextUtils.isEmpty(value) ? NULL : Integer.parseInt(value);
		if (TextUtils.isEmpty(min) || TextUtils.isEmpty(max) || TextUtils.isEmpty(step)) {
			throw new IllegalArgumentException("invalid min ,max or step,so skip transfer");
		}

		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
		this.step = Integer.parseInt(step);
	}

	@Override
	public String transfer2SendValue() {
		// A max of -1 means no upper bound. A value of -1 is rejected as unset.
		if (value < min || (max != NULL && value > max) ||
				value == NULL) {
			throw new InvalidCommandValueException();
		}

		// Example with min 16 and step 2: value 20 gives (20-16)/2 = "2". A step of 0 throws
		// ArithmeticException.
		return Integer.toString((value - min) / step);
	}

	@Override
	public String transfer2PrintValue() {

		// Treats value as an index: 2 with step 2 and min 16 gives "20".
		return Integer.toString(value * step + min);
	}
}
