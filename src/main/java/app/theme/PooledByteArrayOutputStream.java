/*
 * A byte output stream whose backing arrays are taken from and given back to a Volley
 * ByteArrayPool, so repeated writes reuse arrays instead of allocating new ones.
 */
package app.theme;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        super();
        this.pool = pool;
        // Asks for at least 256 bytes; the pool may hand back a larger array.
        this.buf = pool.getBuf(Math.max(size, 256));
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.returnBuf(this.buf);
    }

    private void ensureCapacity(int len) {
        if(this.count + len > this.buf.length) {
            // Growth doubles the needed size. With 200 bytes held in a 256-byte buffer, writing
            // 100 more requests 600, copies the 200 bytes over and returns the old array to the
            // pool.
            byte[] newBuf = this.pool.getBuf((this.count + len) * 2);
            System.arraycopy(this.buf, 0, newBuf, 0, this.count);
            this.pool.returnBuf(this.buf);
            this.buf = newBuf;
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

}
