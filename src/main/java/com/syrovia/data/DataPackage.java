package com.syrovia.data;

/**
 * One packet received from a printer: its command byte and payload (see {@link DataParser}).
 */
public class DataPackage {

    public final byte command;
    public final byte[] data;

    public DataPackage(byte command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    /**
     * Bytes to send to a printer, gathered in one growing block. Bytes already added keep their
     * offset, so a header can be patched in place once later data is known.
     */
    public static class DataAddress {
        protected byte[] data = new byte[4096];
        protected int end;
        protected int count;

        public void add(PrinterCommand command) {
            byte[] bytes = command.toBytes();
            addBytes(bytes, bytes.length);
        }

        public void addBytes(byte[] bytes, int length) {
            if (length <= 0) return;
            if (end + length > data.length) {
                byte[] grown = new byte[Math.max(data.length * 2, end + length)];
                System.arraycopy(data, 0, grown, 0, end);
                data = grown;
            }
            System.arraycopy(bytes, 0, data, end, length);
            end += length;
            count++;
        }

        /**
         * The block being written to; all bytes are held in one block, so it is this buffer.
         */
        public DataAddress getCurrent() {
            return this;
        }

        /** The backing array; bytes from getEnd() on are unused. */
        public byte[] getData() {
            return data;
        }

        /** The number of bytes written, which is the offset of the next one. */
        public int getEnd() {
            return end;
        }

        /** The number of commands and byte runs added. */
        public int getCount() {
            return count;
        }

        public int getTotalBytes() {
            return end;
        }

        public boolean isEmpty() {
            return end == 0;
        }
    }
}
