/*
 * Declares a one-way conversion of a single value from type FS to type FT.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

/**
 * Single value transform to convert interface
 *
 * @param <FS> from type
 * @param <FT> to type
 */
public interface Converter<FS, FT> {
    FT transform(FS fs);
}
