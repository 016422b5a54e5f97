/*
 * Two public fields and no methods; callers set and read them directly.
 */
package com.ralsaza.bean;

/**
 * A contact found by PhoneUtil: the display name and one phone number.
 */
public class PersonBean {
    public String Name;
    public String PhoneNum;
}
