package com.lantelio.videoidkyc.masking;

import android.text.method.PasswordTransformationMethod;

/**
 * Masks the digits of an Aadhaar or VID number as they are typed; one instance serves both number
 * inputs.
 */
public class PasswordMaskTransformation extends PasswordTransformationMethod {
}
