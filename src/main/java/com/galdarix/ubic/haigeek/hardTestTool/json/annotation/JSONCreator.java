/*
 * Marker annotation with no attributes, kept at runtime for reflection, placeable on constructors
 * or on methods.
 */
package com.galdarix.ubic.haigeek.hardTestTool.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface JSONCreator {
}
