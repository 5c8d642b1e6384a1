/*
 * Holds a phone number with its access code and an operator number as public fields.
 */
package com.melrivik.android.model.onelogin;

public class OneLoginAccessModel {

    public int operator;

    public String accessCode;

    public String phone;

}
