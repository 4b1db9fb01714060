/*
 * Runnable that loads the next chunk of a FileBookReader with -1 as the argument and then clears
 * the reader's loading flag, both after the load and after an IOException.
 */
package app.reader;

import f.util.Log;

import java.io.IOException;

final class BookLoadForwardTask implements Runnable {
	private FileBookReader reader;

	BookLoadForwardTask(FileBookReader reader) {
		this.reader = reader;
	}

	public final void run() {
		try {
			FileBookReader.loadNextChunk(reader, -1);
			FileBookReader.clearLoading(reader, false);
		} catch (IOException ex) {
			Log.error("FileBookReader.notifyGetBookItem.loadBufferForward", ex);
			FileBookReader.clearLoading(reader, false);
		}
	}
}
