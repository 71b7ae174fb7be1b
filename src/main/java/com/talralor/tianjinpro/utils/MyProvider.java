/*
 * Subclasses FileProvider unchanged; all of its behavior comes from the support library class.
 */
package com.talralor.tianjinpro.utils;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider{}
