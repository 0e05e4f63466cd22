/*
 * Callback contract for API results: a tagged SuperCastClass on success, otherwise an error or
 * exception message.
 */
package com.AlleRo.Interface;

import com.AlleRo.Utills.SuperCastClass;

public interface ApiResponseListner {

    void onSuccess(String APITAG, SuperCastClass superCastClass);

    void onFailure(String errMessage);

    void onException(String ExMessage);
}
