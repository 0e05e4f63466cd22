/*
 * Runtime-retained qualifier; only injection points carrying it receive the binding it marks.
 */
package com.lantelio.base.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier @Retention(RetentionPolicy.RUNTIME) public @interface VersionName {}
