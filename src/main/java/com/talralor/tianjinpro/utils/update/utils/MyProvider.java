package com.talralor.tianjinpro.utils.update.utils;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider {
}
