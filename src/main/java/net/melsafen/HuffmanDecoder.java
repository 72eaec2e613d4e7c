/*
 * Recovers bytes by subtracting a repeating key from each data byte and appending the results to
 * output. reset() must run before decode, since it creates output and restarts the key at its
 * first byte.
 */
package net.melsafen;

import java.io.ByteArrayOutputStream;

public final class HuffmanDecoder {
    private byte[] key;
    public ByteArrayOutputStream output;
    private int keyPosition;

    public HuffmanDecoder(byte[] key) {
        this.key = key;
    }

    public final void reset() {
        this.output = new ByteArrayOutputStream();
        this.keyPosition = 0;
    }

    public final void decode(byte[] data, int count) {
        boolean flag = HuffmanTree.haltFlag;

        for (int i = 0; i < count; i++) {
            this.output.write((data[i] - this.key[this.keyPosition % this.key.length]) % 256);
            // keyPosition carries over between decode calls, so data split into chunks continues
            // the key where the previous chunk stopped.
            this.keyPosition++;
            if (flag) {
                break;
            }
        }
    }
}
