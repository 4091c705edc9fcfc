/*
 * Stand-in for the LOG helper of the Alipay security SDK, which no registry serves.
 * It gives an exception's stack trace as text.
 */
package com.alipay.mobilesecuritysdk.deviceID;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LOG {

    public static String getStackString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
