package app.book.layout;

import app.reader.FileBookReader;

/**
 * A line of a TXT book as FileBookReader builds it; the first line of a paragraph is indented.
 */
public final class BookSection extends BookNode {
	/**
	 * Indent of a paragraph's first line.
	 */
	private static final int PARAGRAPH_INDENT = 20;

	/**
	 * The reader fills the line and checks its width against lineWidth itself.
	 */
	public BookSection(FileBookReader reader, int lineWidth) {
	}

	public final void setParagraphStart(boolean paragraphStart) {
		indent = paragraphStart ? PARAGRAPH_INDENT : 0;
	}

	public final BookNode getNext() {
		return next();
	}

	public final BookNode getPrevious() {
		return prev();
	}

	/**
	 * The words of the line, with a space where a word has one behind it.
	 */
	public final String getText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < chunks.size(); i++) {
			TextChunk chunk = getChunk(i);
			text.append(chunk.getText());
			if (chunk.spaceAfter)
				text.append(' ');
		}
		return text.toString();
	}
}
