/*
 * Marks the user as logged in by synchronously committing isLogin = true to the sharedlogin
 * preferences.
 */
package com.AlleRo.Utills;

import android.content.Context;

import com.AlleRo.Beans.LoginBeanClass;
import com.AlleRo.R;

public class CommonSharedPreference {

    public void setLoginSharedPref(Context context, LoginBeanClass loginBeanClass) {
        context.getSharedPreferences(context.getString(R.string.sharedlogin), Context.MODE_PRIVATE)
                .edit().putBoolean("isLogin", true).commit();
    }
}
