package app.book;

import app.book.layout.BookNode;

import java.util.Vector;

/**
 * Gathers the link targets of the words on the lines on screen, each once, in reading order.
 */
final class LineCollector {
	private final BookView view;

	LineCollector(BookView view) {
		this.view = view;
	}

	/**
	 * Walks up from the bottom line and stops after the first line that starts at or above the
	 * top of the screen (lines above it keep old positions).
	 */
	Vector collect() {
		Vector links = new Vector();
		for (BookNode line = BookView.getBottomLine(view); line != null; line = line.prev()) {
			for (int i = line.getChunkCount() - 1; i >= 0; i--) {
				String link = line.getChunk(i).link;
				if (link != null) {
					links.removeElement(link);
					links.insertElementAt(link, 0);
				}
			}
			if (line.top() <= 0)
				break;
		}
		return links;
	}
}
