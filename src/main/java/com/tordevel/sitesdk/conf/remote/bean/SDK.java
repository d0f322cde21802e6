/*
 * Holds the arguments parsed from the config XML, in document order, starting as an empty list.
 */
package com.tordevel.sitesdk.conf.remote.bean;

import java.util.ArrayList;
import java.util.List;

public class SDK {
    public List<Argument> arguments = new ArrayList<Argument>();

    @Override
    public String toString() {
        return "SDK{" +
                "arguments=" + arguments +
                '}';
    }
}
