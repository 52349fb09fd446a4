/*
 * Maps a configured decimal attribute onto the integer step count sent to the hardware, and maps a
 * step count back to a readable number.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.text.TextUtils;

import com.galdarix.ubic.haigeek.hardTestTool.command.exception.InvalidCommandValueException;

public class DoubleAttr extends InputAttr {

    /**
     * Marks an empty value, and when used as max it means no upper limit.
     */
    public static final double NULL = -1;

    public double value;
    public double min;
    public double max;
    public double step;

    /**
     * An empty value becomes NULL, but an empty min, max or step throws IllegalArgumentException;
     * non-numeric text throws NumberFormatException from parseDouble.
     */
    public DoubleAttr(String value,
            String min, String max, String step) {
        this.value =
                TextUtils.isEmpty(value) ? NULL : Double.parseDouble(value);

        if (TextUtils.isEmpty(min) || TextUtils.isEmpty(max) || TextUtils.isEmpty(step)) {
            throw new IllegalArgumentException("invalid min ,max or step,so skip transfer");
        } else {
            this.min = Double.parseDouble(min);
            this.max = Double.parseDouble(max);
            this.step = Double.parseDouble(step);
        }
    }

    //传入的配置文件中的数据, 换算成通过云平台发送给硬件的值
    @Override
    public String transfer2SendValue() {
        if (value < min || (max != NULL && value > max) || value == NULL) {
            throw new InvalidCommandValueException();
        }
        // Counts rounded steps above min, for example value 25.5, min 16, step 0.5 gives (25.5 -
        // 16) / 0.5 = 19, sent as "19".
        return Long.toString(Math.round((value - min) / step));
    }

    @Override
    public String transfer2PrintValue() {
        //手机发送给云平台解析前的值,转换成用于打印显示的值
        return String.format("%.2f", value * step + min);
    }
}
