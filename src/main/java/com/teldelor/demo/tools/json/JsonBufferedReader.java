package com.teldelor.demo.tools.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Extends BufferedReader to watch actually readed data
 * See {@link #read(char[] cbuf)} and {@link #read(char[], int, int)}
 */
public class JsonBufferedReader extends BufferedReader{

    /**
     * Counts chars, not bytes, handed out by this reader. A consumer that reads in blocks pulls
     * chars ahead of what it has parsed, so the count runs ahead of the parse position.
     */
    public long totalReaded = 0;

    public JsonBufferedReader(Reader in) {
        super(in);
    }

    public JsonBufferedReader(Reader in, int sz) {
        super(in, sz);
    }

    @Override
    public int read(char[] cbuf) throws IOException {
        // Reader.read(char[]) delegates to the three-argument read below, which does the counting,
        // so adding the count here would count twice.
        int readed = super.read(cbuf);
        return readed;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int readed = super.read(cbuf, off, len);
        // -1 marks the end of the stream and is not counted
        if (readed > 0) {
            totalReaded += readed;
        }
        return readed;
    }
}
