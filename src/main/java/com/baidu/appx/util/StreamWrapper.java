package com.baidu.appx.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Holds a download's stream between the thread that opens it and the one that saves it.
 */
public class StreamWrapper extends FilterInputStream {

    public StreamWrapper(InputStream stream) {
        super(stream);
    }
}
