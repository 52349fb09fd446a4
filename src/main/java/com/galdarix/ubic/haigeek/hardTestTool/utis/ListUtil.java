/*
 * Generic list helpers driven by small callback interfaces: Converter turns one element into
 * another, Predictor accepts or rejects one, and KeyConverter extracts a map key. Every method
 * walks the source list once in order and returns a new collection. Every method also throws
 * IllegalArgumentException when the list or any callback is null. JsonParser uses map to filter
 * and convert attributes in a single pass.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List相关的工具类
 */
public class ListUtil {
    /**
     * 将一种类型的list转化成另外一种类型的list
     *
     * @param sourceList 原始的list
     * @param converter  转换的工具类(将S转换成T)
     * @param <S>        类型，比如Attribute->SingleCmd
     * @param <T>        类型，比如Attribute转成SingleCmd
     * @return
     */
    public static <S, T> List<T> transform(List<S> sourceList, Converter<S, T> converter) {
        if (sourceList == null || converter == null) {
            throw new IllegalArgumentException("source list should not be null");
        }
        // The result has exactly one output per input, in the same order; null elements reach the
        // converter unchanged.
        List<T> result = new ArrayList<>(sourceList.size());
        for (S source : sourceList) {
            result.add(converter.transform(source));
        }
        return result;
    }

    /**
     * 过滤特定条件的list
     * 原理和transform大同小异
     *
     * @param sourceList
     * @param predictor
     * @param <S>
     * @return
     */
    public static <S> List<S> filter(List<S> sourceList, Predictor<S> predictor) {
        if (sourceList == null || predictor == null) {
            throw new IllegalArgumentException("sourceList or predictor should not be null");
        }
        // Kept elements stay in their original order; an empty list or no matches gives an empty
        // list.
        List<S> result = new ArrayList<>();
        for (S source : sourceList) {
            if (predictor.predict(source)) {
                result.add(source);
            }
        }
        return result;
    }

    //类似管道过滤filter+转换transform
    public static <S, T> List<T> map(List<S> sourceList, Predictor<S> predictor, Converter<S, T> converter) {
        if (sourceList == null || predictor == null || converter == null) {
            throw new IllegalArgumentException("sourceList or predictor or converter should not be null");
        }
        // The converter runs only for elements the predictor accepts. For a list of three where
        // only the second fails, two results come back, converted from the first and third.
        List<T> result = new ArrayList<>();
        for (S source : sourceList) {
            if (predictor.predict(source)) {
                result.add(converter.transform(source));
            }
        }
        return result;
    }

    /**
     * 将S转换成K为key，S为value的Map，方便查找
     *
     * @param sourceList
     * @param keyConverter
     * @param <S>
     * @param <K>
     * @return
     */
    public static <S, K> Map<K, S> toMap(List<S> sourceList, KeyConverter<S, K> keyConverter) {
        if (sourceList == null || keyConverter == null) {
            throw new IllegalArgumentException("sourceList or keyConverter should not be null");
        }
        // When two elements yield the same key, the later one replaces the earlier, so the map can
        // hold fewer entries than the list.
        Map<K, S> transferedMap = new HashMap<>();
        for (S source : sourceList) {
            transferedMap.put(keyConverter.getKey(source), source);
        }
        return transferedMap;
    }

    /**
     * 泛型接口，让S类型满足某个条件
     *
     * @param <S>
     */
    public interface Predictor<S> {
        /**
         * Returning true keeps the element in filter and map.
         */
        boolean predict(S source);
    }


    /**
     * 泛型接口，定义一个取出key的接口,泛型 S为类型 K为Map需要的key的类型
     *
     * @param <S>
     * @param <K>
     */
    public interface KeyConverter<S, K> {
        K getKey(S source);
    }
}
