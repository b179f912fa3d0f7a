package com.tapjoy;

/** Stand-in for Tapjoy's consent status. */
public enum TJStatus {
    TRUE, FALSE
}
