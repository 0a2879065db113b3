/*
 * OutputStream that collects bytes in a chain of blocks instead of one array. Writes fill buffer
 * at position, and when it is full, startNewBlock moves it into blocks and adds its length to
 * committedSize. The bytes written so far are the blocks in list order, followed by the first
 * position bytes of buffer. close and flush do nothing, so the builder stays usable after either.
 */
package app.util;

import java.io.OutputStream;
import java.util.LinkedList;

final public
class ByteArrayBuilder extends OutputStream {
public final static byte[] EMPTY_BYTES = new byte[0];

	public final LinkedList blocks = new LinkedList();
	public
    int					     committedSize;
	public byte[] buffer;
	public
    int                 position;

	/**
	 * The given buffer becomes the current block, and position counts the bytes already written
	 * into it.
	 */
	public ByteArrayBuilder ( final int lastChunkAllocSize, final byte[] lastChunkBuffer ) {
        buffer = lastChunkBuffer;
		position = lastChunkAllocSize;
	}

	@Override
	public void close(){
		// do nothing
	}

	@Override
	public void flush(){
		// do nothing
	}

public final
	void startNewBlock() {
		// Adds the full length of the retiring buffer; a total past Integer.MAX_VALUE wraps
		// negative and reaches the failure branch instead.
		final int newCommittedSize = committedSize + buffer.length;
		if (newCommittedSize >= 0 ) {
			committedSize = newCommittedSize;
			// The new block is half the committed size, at least 1000 and at most 131072 bytes:
			// after 10000 committed bytes it is 5000, and after 1048576 it is capped at 131072.
			int newBlockSize = Math.max(newCommittedSize >> 1, 1000);
			if (newBlockSize > 128 * 1024){
				newBlockSize = 128 * 1024;
			}
			blocks.add(buffer);
			buffer = new byte[newBlockSize];
			position = 0;
		} else {
			Failures.failState("Maximum Java array size (2GB) exceeded by `ByteArrayBuilder`");
		}
	}

	public void write ( final int byteValue ) {
		// Retiring the full block first keeps position a valid index for the store below.
		if (position >= buffer.length ) {
			startNewBlock();
		}

		buffer[ position++ ] = (byte)byteValue;
	}

	@Override
	public void write ( final byte[] bytes ) {
		write(bytes, 0, bytes.length);
	}

	/***
	 * Copies into the current block, starting new blocks as it fills up.
	 */
	@Override
    public void write ( final byte[] bytes, int sourcePos, int remain ) {
		// Each pass copies what fits and starts a new block only while bytes remain, so a
		// zero-length write returns without allocating.
		while (true) {
			final int bufferRemain = buffer.length - position;
			final int validBytes = Math.min(bufferRemain, remain);
			if (validBytes > 0){
				System.arraycopy(bytes, sourcePos, buffer, position, validBytes);
				sourcePos += validBytes;
				position += validBytes;
				remain -= validBytes;
			}

			if (remain <= 0){
				return;
			}
			startNewBlock();
		}
	}
}
