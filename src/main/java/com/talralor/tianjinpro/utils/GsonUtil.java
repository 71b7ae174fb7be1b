/*
 * Exposes one shared, default-configured Gson instance for JSON conversion.
 */
package com.talralor.tianjinpro.utils;

import com.google.gson.Gson;

public class GsonUtil {
    public static Gson gson = new Gson();
}
