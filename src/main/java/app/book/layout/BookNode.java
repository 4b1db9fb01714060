package app.book.layout;

import app.book.ReaderSettings;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A laid-out line of a book: its words, its place in the chain of lines, its top on the screen and
 * the book position it starts at.
 */
public class BookNode {
	/**
	 * Space kept free at each side of the screen.
	 */
	public static final int MARGIN = 5;
	/**
	 * Free pixels below each line.
	 */
	public static final int LEADING = 2;

	protected Vector chunks = new Vector();
	protected ReaderSettings settings;
	protected int indent;
	private BookNode next;
	private BookNode prev;
	private BookNode parent;
	private int top;
	private Object position;
	private int length;

	public final BookNode next() {
		return next;
	}

	public final BookNode prev() {
		return prev;
	}

	public final void setNext(BookNode next) {
		this.next = next;
	}

	public final void setPrevious(BookNode prev) {
		this.prev = prev;
	}

	public final void setParent(BookNode parent) {
		this.parent = parent;
	}

	public final int top() {
		return top;
	}

	public final void setTop(int top) {
		this.top = top;
	}

	public final Object getPosition() {
		return position;
	}

	public final void setPosition(Object position) {
		this.position = position;
	}

	/**
	 * How many book positions the line covers.
	 */
	public final int getLength() {
		return length;
	}

	public final void setLength(int length) {
		this.length = length;
	}

	/**
	 * The settings whose font gives an empty line its height.
	 */
	public final void setSettings(ReaderSettings settings) {
		this.settings = settings;
	}

	public final void addChunk(TextChunk chunk) {
		chunks.addElement(chunk);
	}

	public final int getChunkCount() {
		return chunks.size();
	}

	public final TextChunk getChunk(int index) {
		return (TextChunk) chunks.elementAt(index);
	}

	/**
	 * The width taken so far: margins, indent and the words with their spaces.
	 */
	public final int getWidth() {
		int width = 2 * MARGIN + indent;
		for (int i = 0; i < chunks.size(); i++)
			width += getChunk(i).getWidth();
		return width;
	}

	/**
	 * The height of the tallest word, or of the line's font when it has none.
	 */
	public int spacing() {
		int height = settings != null ? settings.getFont().getHeight() : 0;
		for (int i = 0; i < chunks.size(); i++)
			height = Math.max(height, getChunk(i).getHeight());
		return height;
	}

	public int height() {
		return spacing() + LEADING;
	}

	/**
	 * Draws the words from the left margin, each standing on the line's bottom.
	 */
	public void draw(Graphics g) {
		int x = MARGIN + indent;
		int lineHeight = spacing();
		for (int i = 0; i < chunks.size(); i++) {
			TextChunk chunk = getChunk(i);
			chunk.draw(g, x, top + lineHeight - chunk.getHeight());
			x += chunk.getWidth();
		}
	}
}
