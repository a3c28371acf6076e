/*
 * Plain holder pairing an object with a message text; both are set through the constructor or
 * setters and read back unchanged.
 */
package com.alsalor.core.ex;

public class ErrorImportar {

    private Object obj;
    private String sms;

    public ErrorImportar() {
    }

    public ErrorImportar(Object obj, String sms) {
        this.obj = obj;
        this.sms = sms;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

}
