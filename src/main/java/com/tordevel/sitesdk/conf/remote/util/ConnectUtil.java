/*
 * Declares an empty class with no fields or methods.
 */
package com.tordevel.sitesdk.conf.remote.util;

public class ConnectUtil {
}
