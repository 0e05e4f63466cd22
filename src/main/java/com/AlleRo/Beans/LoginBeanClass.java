/*
 * Empty SuperCastClass subtype handed to setLoginSharedPref.
 */
package com.AlleRo.Beans;

import com.AlleRo.Utills.SuperCastClass;

public class LoginBeanClass extends SuperCastClass {
}
