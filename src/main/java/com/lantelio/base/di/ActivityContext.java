/*
 * Runtime-retained qualifier: marked bindings match only injection points with the same mark.
 */
package com.lantelio.base.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier @Retention(RetentionPolicy.RUNTIME) public @interface ActivityContext {}
