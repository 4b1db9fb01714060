/*
 * Runnable that loads the previous chunk of a FileBookReader and then clears the reader's loading
 * flag, both after the load and after an IOException.
 */
package app.reader;

import f.util.Log;

import java.io.IOException;

final class BookLoadBackwardTask implements Runnable {
	private FileBookReader reader;

	BookLoadBackwardTask(FileBookReader reader) {
		this.reader = reader;
	}

	public final void run() {
		try {
			FileBookReader.loadPreviousChunk(reader);
			FileBookReader.clearLoading(reader, false);
		} catch (IOException ex) {
			FileBookReader.clearLoading(reader, false);
			Log.error("FileBookReader.notifyGetBookItem.loadBufferBackward", ex);
		}
	}
}
