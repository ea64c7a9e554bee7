package com.ib.xmlshop.firstrun;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device's data partition, which Robolectric leaves at "/data" (absent on the host, so it
 * reports no free space): here it is the host's temporary directory.
 */
@Implements(Environment.class)
public class ShadowDataPartition extends ShadowEnvironment {

    @Implementation
    protected static File getDataDirectory() {
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
