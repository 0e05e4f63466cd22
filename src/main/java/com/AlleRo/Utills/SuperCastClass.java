/*
 * Empty base type through which API results reach listeners.
 */
package com.AlleRo.Utills;

public class SuperCastClass {
}
