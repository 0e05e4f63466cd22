/*
 * Runtime-retained qualifier that marks the Context returned by SdkComponent.appCtx().
 */
package com.lantelio.base.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier @Retention(RetentionPolicy.RUNTIME) public @interface ApplicationContext {}
