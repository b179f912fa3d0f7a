package com.tapjoy;

/** Stand-in for Tapjoy's request error. */
public class TJError {
    public int code;
    public String message;
}
