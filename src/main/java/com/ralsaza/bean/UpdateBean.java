/*
 * Plain public fields whose names must match the JSON keys.
 */
package com.ralsaza.bean;

/**
 * The update server's answer, read by Gson in MainActivity's update check.
 */
public class UpdateBean {
    public String versionstr;
    public String description;
    public boolean force;
}
