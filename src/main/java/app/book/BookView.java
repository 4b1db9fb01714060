/*
 * Shows a book on a canvas as a window over a linked chain of laid-out lines, either scrolled
 * vertically or turned page by page with a swipe. Text is drawn into an off-screen buffer, a
 * second image holds the neighbouring page during a swipe, and paintBook copies both to the canvas
 * at the current horizontal offset. Pointer, key and command events move topLine and bottomLine,
 * lay out positions again from topLine, and start animation threads that call back through the
 * static accessors at the end. setCanvas must precede onShow, which creates the buffers, menu and
 * status line that every later call uses.
 */
package app.book;

import misanix.Misanix;
import lang.Messages;
import app.book.layout.BookNode;
import app.book.model.BookPosition;
import app.reader.BookReaderListener;
import app.reader.EntryStore;
import app.reader.LightManager;
import app.reader.SettingsManager;
import misanix.reader.theme.Theme;
import misanix.util.Layout;
import f.util.Log;
import misanix.util.StepCalculator;
import misanix.widgets.CloseCallback;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BookView implements ViewLifecycle, CommandListener {
	/**
	 * Mode codes; setViewMode stores the chosen one in the settings, and onShow restores it from
	 * there.
	 */
	public static int SCROLL_MODE = 1;
	public static int PAGE_MODE = 2;

	private Graphics bufferGraphics;
	private Graphics pageGraphics;
	/**
	 * First and last nodes on screen; each node's top is its y on the canvas, and drawPage walks
	 * next() from topLine until it reaches bottomLine.
	 */
	private BookNode topLine;
	private BookNode bottomLine;
	/**
	 * Scroll animation distances, used from stepIndex downward; the helper tasks read and change
	 * both through the accessors below.
	 */
	private int[] scrollSteps;
	private int stepIndex = 0;
	private int pressX;
	private int pressY;
	private boolean scrolling;
	private int lastY;
	/**
	 * y of the drag event before lastY, so a release can use the last move's delta as the flick
	 * speed.
	 */
	private int prevY;
	private int lastX;
	private Image bufferImage;
	private Image pageImage;
	private BookCanvas canvas;
	private long lastTapTime;
	private int lastTapX;
	private int lastTapY;
	private BookReaderListener reader;
	private BookHolder holder;
	private boolean scrollPending;
	private int viewMode;
	/**
	 * Page-mode swipe offset in pixels, negative when the page is dragged left; paintBook draws
	 * the buffer shifted by it.
	 */
	private int horizontalOffset;
	/**
	 * Which neighbour pageImage holds: hasPrevPage means the following page, drawn to the right;
	 * hasNextPage means the preceding page, drawn to the left. At most one is set.
	 */
	private boolean hasPrevPage;
	private boolean hasNextPage;
	public boolean autoScrolling;
	private int totalHeight;
	/**
	 * Spacing values from Layout: a preset at first, then recomputed from the average line spacing
	 * on each layout.
	 */
	private int[] spacings;
	public int averageLineHeight;
	private FlowerMenu flowerMenu;
	private StatusLine statusLine;
	/**
	 * Adjusted by vertical flicks while auto-scrolling and passed to Layout.computeSpacings.
	 */
	int pageDelta;
	private CloseCallback onClose;
	/**
	 * Time of the last async update started by scrollBy, used for its five-second throttle.
	 */
	private long lastRedrawTime;
	private boolean dragging;
	private boolean inStatusArea;
	/**
	 * Set when the press began outside the status strip; drags and releases act on the text only
	 * when it is set.
	 */
	private boolean pressValid;
	private Image logoImage;
	private Command back = new Command(Messages.get("back"), Command.BACK, 1);

	public BookView(BookReaderListener reader, BookHolder holder, CloseCallback onClose) {
		scrollPending = false;
		lastRedrawTime = new Date().getTime();
		dragging = false;
		inStatusArea = false;
		// Starts in page mode until onShow applies the saved mode.
		viewMode = PAGE_MODE;
		pageDelta = 0;
		hasPrevPage = false;
		hasNextPage = false;
		autoScrolling = false;
		totalHeight = 0;
		spacings = Layout.presets[0];
		stepIndex = 0;
		pressValid = false;
		Log.info("Initializing Book");
		this.reader = reader;
		this.holder = holder;
		this.onClose = onClose;
		try {
			// Without the logo, the loading screen shows its text alone at mid-height.
			logoImage = Image.createImage("/bl.png");
		} catch (IOException e) {
			Log.error("BookView.constructor", e);
		}
		Log.info("Book Initialized");
	}

	public final void reloadPosition() {
		BookPosition entry = reader.createEntry(topLine);
		loadLocation(entry);
	}

	/**
	 * Draws a loading screen straight to the canvas and flushes it so it shows while the reader
	 * reloads. Then asks the reader for the line at entry (null from onShow) and lays out, draws
	 * and aligns from it.
	 */
	private void loadLocation(BookPosition entry) {
		Log.info("Close Book if it was opened");
		reader.refresh();
		Log.info("Show loading screen");
		Font font = StepCalculator.getFont(0, 2, 22);
		String loadingText = "Loading...";
		getGraphics().setColor(Theme.current().background);
		getGraphics().fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		int textY = canvas.getHeight() / 2;
		getGraphics().setFont(font);
		getGraphics().setColor(Theme.current().statusBar.text);
		if (logoImage != null) {
			// Logo and text are centred as one block: height 320, logo 100 and font 20 give logoY
			// 100 and text at 200.
			int logoY = (canvas.getHeight() - logoImage.getHeight() - font
				.getHeight()) / 2;
			getGraphics().drawImage(logoImage,
				(canvas.getWidth() - logoImage.getWidth()) / 2, logoY, 0);
			textY = logoY + logoImage.getHeight();
		}
		getGraphics().drawString(loadingText,
			(canvas.getWidth() - font.stringWidth(loadingText)) / 2, textY, 0);
		canvas.flush(this);
		Log.info("Reload book");
		reader.onEntryChanged(entry);
		Log.info("Getting first book line");
		topLine = reader.getCurrentLine();
		Log.info("First Line: " + topLine);
		// Cleared so the layout below sets it from the new top line.
		bottomLine = null;
		recalculateLinePositions();
		drawPage(bufferGraphics);
		repaintView();
		alignPagesToScreen();
	}

	/**
	 * The reader takes the target as a decimal string in entry.position.
	 */
	public final void seekToFraction(double fraction) {
		int pos = reader.getPositionForProgress(fraction);
		BookPosition entry = new BookPosition();
		entry.position = String.valueOf(pos);
		loadLocation(entry);
	}

	/**
	 * The status line is rebuilt with its old visibility. Buffers are replaced only when their
	 * size differs. setWidth gets the new width before the position is reloaded at it. If the
	 * reload fails, the book is closed.
	 */
	public final void onSizeChanged() {
		autoScrolling = false;
		statusLine = new StatusLine(this, getGraphics(), canvas.getWidth(),
			canvas.getHeight(), statusLine.visible);
		if (flowerMenu.active)
			flowerMenu.active = false;
		if (bufferImage.getHeight() != canvas.getHeight()
				|| bufferImage.getWidth() != canvas.getWidth()) {
			bufferImage = Image.createImage(canvas.getWidth(), canvas.getHeight());
			bufferGraphics = bufferImage.getGraphics();
		}
		if (viewMode == PAGE_MODE) {
			if (pageImage.getHeight() != canvas.getHeight()
					|| pageImage.getWidth() != canvas.getWidth()) {
				pageImage = Image.createImage(canvas.getWidth(), canvas.getHeight());
				pageGraphics = pageImage.getGraphics();
			}
		}
		reader.setWidth(canvas.getWidth());
		try {
			reloadPosition();
		} catch (Exception e) {
			Log.error("BookView.sizeChanged", e);
			closeBook();
		}
		// The menu gets the new size after the reload, also when a failed reload has closed the
		// book.
		flowerMenu.setHeight(canvas.getHeight());
		flowerMenu.setWidth(canvas.getWidth());
	}

	/**
	 * Renders the following page into pageImage by turning forward and then restoring topLine and
	 * bottomLine, so the buffer keeps the current page. At the end of the book nothing is prepared
	 * and the flags stay as they were.
	 */
	private void prepareFlipNext() {
		if (bottomLine.next() == null)
			return;
		BookNode backupTop = topLine;
		BookNode backupBottom = bottomLine;
		turnToNextPage();
		drawPage(pageGraphics);
		hasPrevPage = true;
		hasNextPage = false;
		topLine = backupTop;
		bottomLine = backupBottom;
	}

	/**
	 * Same as prepareFlipNext for the preceding page, which paintBook then draws left of the
	 * buffer.
	 */
	private void prepareFlipPrev() {
		if (topLine.prev() == null)
			return;
		BookNode backupTop = topLine;
		BookNode backupBottom = bottomLine;
		turnToPrevPage();
		drawPage(pageGraphics);
		hasPrevPage = false;
		hasNextPage = true;
		topLine = backupTop;
		bottomLine = backupBottom;
	}

	/**
	 * Finds the top of the preceding page by summing line heights backward from the line above
	 * topLine until they overflow the space above the status line, then stepping one line forward.
	 * Example: with 300 px free and 40 px lines, the eighth line brings the sum to 320, so the
	 * page holds seven lines.
	 */
	private void turnToPrevPage() {
		if (topLine.prev() == null)
			return;
		Log.info("Previos page processing");
		BookNode line = topLine.prev();
		bottomLine = line;
		int totalHeight = 0;
		// Walk backwards until the lines no longer fit above the status line
		do {
			totalHeight += line.height();
			if (totalHeight > canvas.getHeight()
					- (statusLine.visible ? statusLine.height : 0)) {
				line = line.next();
				break;
			}
			if (line.prev() != null)
				line = line.prev();
			else
				break;
		} while (true);
		topLine = line;
		// The new page is laid out from y 0; recalculateLinePositions sets every following top and
		// the real bottomLine.
		topLine.setTop(0);
		recalculateLinePositions();
		startAsyncUpdate();
	}

	/**
	 * Gives each line a top directly below the previous one, starting at topLine's top. Stops in
	 * scroll mode at the first line starting below the canvas, and in page mode at the first line
	 * whose bottom would reach into the status strip or past the canvas; the last line that passed
	 * becomes bottomLine. topLine must not be null.
	 */
	private void recalculateLinePositions() {
		Log.info("Recalculating line positions");
		totalHeight = 0;
		BookNode currentLine = topLine;
		int lineCount = 0;
		// Spacing is summed from topLine and each line given a top, including the first one past
		// the range; lineCount starts at one, so the division is never by zero. Example: spacings
		// 10, 12 and 15 average to 12.
		totalHeight += currentLine.spacing();
		lineCount++;
		do {
			if (currentLine == null)
				break;
			if (viewMode == SCROLL_MODE && currentLine.top() > canvas.getHeight())
				break;
			if (viewMode == PAGE_MODE
					&& currentLine.top() + currentLine.height() + (statusLine
						.visible ? statusLine.height : 0) > canvas.getHeight())
				break;
			bottomLine = currentLine;
			int bottom = currentLine.top() + currentLine.height();
			currentLine = currentLine.next();
			if (currentLine != null) {
				currentLine.setTop(bottom);
				totalHeight += currentLine.spacing();
				lineCount++;
			}
		} while (true);
		spacings = Layout.computeSpacings(totalHeight / lineCount, pageDelta);
		averageLineHeight = Layout.computeLineHeight(totalHeight / lineCount);
	}

	/**
	 * Clears g and draws topLine through bottomLine, which must be reachable from topLine by
	 * next().
	 */
	private void drawPage(Graphics g) {
		g.setColor(Theme.current().background);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		BookNode line = topLine;
		do {
			line.draw(g);
			if (line == bottomLine)
				break;
			line = line.next();
		} while (true);
	}

	public final void onPointerPressed(int x, int y) {
		pressValid = false;
		inStatusArea = false;
		pressX = x;
		pressY = y;
		lastY = y;
		prevY = y;
		lastX = x;
		scrolling = false;
		// A press on the status strip, while the menu is closed, drives its slider instead of the
		// text.
		if (statusLine.visible && y >= canvas.getHeight() - statusLine.height
				&& !flowerMenu.active) {
			inStatusArea = true;
			statusLine.slide(x);
		} else
			pressValid = true;
	}

	public final void onPointerDragged(int x, int y) {
		// Any drag marks the gesture as not a tap, even while the menu is open.
		dragging = true;
		if (flowerMenu.active)
			return;
		// Slider drags continue only while the pointer stays in the strip.
		if (statusLine.visible
				&& y >= canvas.getHeight() - statusLine.height
				&& inStatusArea) {
			statusLine.slide(x);
			return;
		}
		if (viewMode == SCROLL_MODE && pressValid) {
			int dy = y - lastY;
			scrollBy(dy);
		}
		if (viewMode == PAGE_MODE && pressValid) {
			int dx = x - lastX;
			horizontalOffset += dx;
			// Dragging left prepares the following page once; dragging right prepares the
			// preceding one, and changing direction swaps which neighbour pageImage holds.
			if (horizontalOffset < 0 && !hasPrevPage)
				prepareFlipNext();
			if (horizontalOffset > 0 && !hasNextPage)
				prepareFlipPrev();
			repaintView();
		}
		prevY = lastY;
		lastY = y;
		lastX = x;
	}

	// Moves the text by the distance. The canvas is flushed after the view's lock is left, since the
	// flush waits for the event thread, which may itself be waiting for the lock to scroll.
	private void scrollBy(int distance) {
		if (!shiftLines(distance))
			return;
		repaintView();
		// At most one async update starts per five seconds of scrolling, counted from construction
		// or the last update.
		if (new Date().getTime() - lastRedrawTime <= 5000L)
			return;
		lastRedrawTime = new Date().getTime();
		startAsyncUpdate();
	}

	// Shifts the buffer by the distance and redraws only the newly exposed lines
	private synchronized boolean shiftLines(int distance) {
		try {
			BookNode backupTop = topLine;
			BookNode backupBottom = bottomLine;
			// Only the two end nodes move here; the lines between them get their tops again from
			// recalculateLinePositions below.
			topLine.setTop(topLine.top() + distance);
			if (bottomLine != topLine)
				bottomLine.setTop(bottomLine.top() + distance);
			// topLine walks back while a gap shows above it, or forward while it lies wholly above
			// the screen. Example: distance 30 moves a 20 px top line from 0 to 30; a 25 px line
			// before it gets top 5, still positive, so the line before that becomes topLine with a
			// negative top.
			if (topLine.top() > 0 && topLine.prev() != null) {
				do {
					topLine = topLine.prev();
					topLine.setTop(topLine.next().top() - topLine.height());
					if (topLine.prev() == null || topLine.top() < 0)
						break;
				} while (true);
			} else if (topLine.top() + topLine.height() < 0
					&& topLine.next() != null) {
				do {
					topLine = topLine.next();
					topLine.setTop(topLine.prev().top()
						+ topLine.prev().height());
					if (topLine.next() == null
							|| topLine.top() + topLine.height() > 0)
						break;
				} while (true);
			}
			// bottomLine moves the same way against the lower edge of the canvas.
			if (bottomLine.top() > canvas.getHeight()
					&& bottomLine.prev() != null) {
				do {
					bottomLine = bottomLine.prev();
					bottomLine
						.setTop(bottomLine.next().top() - bottomLine.height());
					if (bottomLine.prev() == null
							|| bottomLine.top() < canvas.getHeight())
						break;
				} while (true);
			} else if (bottomLine.top() + bottomLine.height() < canvas.getHeight()
					&& bottomLine.next() != null) {
				do {
					bottomLine = bottomLine.next();
					bottomLine
						.setTop(bottomLine.prev().top()
							+ bottomLine.prev().height());
					if (bottomLine.next() == null
							|| bottomLine.top() + bottomLine.height() > canvas.getHeight())
						break;
				} while (true);
			}
			// A positive distance shifts the pixels down, showing earlier text at the top.
			bufferGraphics.copyArea(0, 0, canvas.getWidth(),
				canvas.getHeight(), 0, distance, Graphics.TOP | Graphics.LEFT);
			recalculateLinePositions();
			// Only the uncovered band is cleared and drawn. In the example that band is 0 to 50,
			// drawn from the new topLine through the old one.
			if (distance > 0) {
				bufferGraphics.setColor(Theme.current().background);
				bufferGraphics.fillRect(0, 0, canvas.getWidth(),
					backupTop.top() + backupTop.height());
				BookNode line = topLine;
				do {
					line.draw(bufferGraphics);
					if (line == backupTop)
						break;
					line = line.next();
				} while (true);
			}
			if (distance < 0) {
				bufferGraphics.setColor(Theme.current().background);
				bufferGraphics.fillRect(0, backupBottom.top(), canvas.getWidth(), canvas.getHeight());
				BookNode line = backupBottom;
				do {
					line.draw(bufferGraphics);
					if (line == bottomLine)
						break;
					line = line.next();
				} while (true);
			}
			return true;
		} catch (Exception e) {
			// On failure, false tells scrollBy to skip the repaint.
			Log.error("BookView.scroll", e);
		}
		return false;
	}

	/**
	 * Each call starts a new thread.
	 */
	private void startAsyncUpdate() {
		new Thread(new AsyncUpdate(this)).start();
	}

	public final void onPointerReleased(int x, int y) {
		LightManager.instance.resetIdleTimer();
		// A tap is a valid press that moved under 10 px on both axes without a drag event. It acts
		// at the press point, opening the tap menu with the lines collected from the screen or
		// passing the tap to an open menu. An exception falls through to the release handling
		// below.
		if (!(Math.abs(pressX - x) >= 10 || Math.abs(pressY - y) >= 10
				|| dragging || !pressValid))
			try {
				int x1 = pressX;
				int y1 = pressY;
				autoScrolling = false;
				if (!flowerMenu.active) {
					LineCollector collector = new LineCollector(this);
					Vector links = collector.collect();
					flowerMenu.show(links, null, x1, y1);
				} else {
					flowerMenu.tap(x1, y1);
				}
				lastTapX = x1;
				lastTapY = y1;
				lastTapTime = new Date().getTime();
				return;
			} catch (Exception e) {
				Log.error("BookView.pointerReleased", e);
			}
		// Cleared here so the next gesture starts as a possible tap.
		dragging = false;
		if (flowerMenu.active)
			return;
		if (statusLine.visible && y >= canvas.getHeight() - statusLine.height
				&& inStatusArea) {
			statusLine.release(x);
			return;
		}
		if (viewMode == SCROLL_MODE && pressValid) {
			// While auto-scrolling, a flick does not scroll: upward raises pageDelta and downward
			// lowers it.
			if (autoScrolling) {
				if (y - prevY < 0)
					pageDelta++;
				else if (y - prevY > 0)
					pageDelta--;
				return;
			}
			// The last move's delta becomes the flick speed.
			int dy = y - prevY;
			buildScrollSteps(dy);
			alignPagesToScreen();
		}
		// A swipe over 50 px with a prepared neighbour turns the page and slides the rest of the
		// width in the swipe's direction; otherwise the offset slides back to zero. Example: width
		// 240 and offset -80 with the following page prepared animates 160 px more to the left.
		// The buffer is redrawn only afterwards, so the old page slides out meanwhile.
		if (viewMode == PAGE_MODE && Math.abs(horizontalOffset) > 1
				&& pressValid) {
			if (hasPrevPage && Math.abs(horizontalOffset) > 50)
				turnToNextPage();
			if (hasNextPage && Math.abs(horizontalOffset) > 50)
				turnToPrevPage();
			if (Math.abs(horizontalOffset) > 50
					&& (hasNextPage || hasPrevPage))
				animateScroll(canvas.getWidth() - Math.abs(horizontalOffset),
					Math.abs(horizontalOffset) / horizontalOffset);
			else
				animateScroll(Math.abs(horizontalOffset), -1
					* (Math.abs(horizontalOffset) / horizontalOffset));
			drawPage(bufferGraphics);
			horizontalOffset = 0;
			hasPrevPage = false;
			hasNextPage = false;
		}
		repaintView();
	}

	/**
	 * Moves horizontalOffset by the steps from StepCalculator, last first, repainting and sleeping
	 * 10 ms per step on the calling thread; direction is +1 or -1.
	 */
	private void animateScroll(int distance, int direction) {
		int steps[] = StepCalculator.stepsFor(distance);
		for (int i = steps.length - 1; i >= 0; i--) {
			horizontalOffset += direction * steps[i];
			repaintView();
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
			}
		}

	}

	private void turnToNextPage() {
		if (bottomLine.next() == null)
			return;
		Log.info("Next page processing");
		topLine = bottomLine.next();
		topLine.setTop(0);
		recalculateLinePositions();
		startAsyncUpdate();
	}

	private void repaintView() {
		// Nothing is drawn while the canvas gives no graphics for this view.
		if (getGraphics() != null) {
			paintBook();
			repaintRegion(0, 0, canvas.getWidth(), canvas.getHeight());
		}
	}

	protected final void paintBook() {
		Graphics g = getGraphics();
		g.drawImage(bufferImage, horizontalOffset, 0, 0);
		if (viewMode == PAGE_MODE) {
			// The strip the shifted buffer uncovers is cleared, then the neighbour page is drawn
			// flush against the buffer's edge.
			g.setColor(Theme.current().background);
			if (horizontalOffset < 0)
				g.fillRect(canvas.getWidth() + horizontalOffset, 0,
					-horizontalOffset, canvas.getHeight());
			if (horizontalOffset > 0)
				g.fillRect(0, 0, horizontalOffset, canvas.getHeight());
			if (hasPrevPage)
				g.drawImage(pageImage, horizontalOffset + canvas.getWidth(), 0,
					0);
			if (hasNextPage)
				g.drawImage(pageImage, horizontalOffset - canvas.getWidth(), 0,
					0);
		}
		// The status line goes last so it stays on top.
		if (statusLine.visible)
			statusLine.draw();
	}

	private void setScrollSteps(int steps[]) {
		scrollSteps = steps;
		// Steps are used from the last index down.
		stepIndex = steps.length - 1;
		startScrollThread();
	}

	private void buildScrollSteps(int direction) {
		// Flicks under 5 px start nothing, and faster ones are capped at 30. The steps grow by one
		// pixel with the flick's sign: a delta of -12 gives 0 to -11 with stepIndex 11.
		if (Math.abs(direction) < 5)
			return;
		if (Math.abs(direction) > 30)
			direction = (direction / Math.abs(direction)) * 30;
		scrollSteps = new int[Math.abs(direction)];
		for (int i = 0; i < Math.abs(direction); i++) {
			scrollSteps[i] = (direction / Math.abs(direction)) * i;
			stepIndex = i;
		}

		startScrollThread();
	}

	private void startScrollThread() {
		// scrollPending keeps a second animation thread from starting until clearScrollPending
		// resets it.
		if (scrollPending)
			return;
		scrolling = true;
		scrollPending = true;
		ScrollTask task = new ScrollTask(this);
		Thread animation = new Thread(task);
		animation.start();
	}

	/**
	 * The end of the text is pulled down to three quarters of the height while its start is above
	 * one quarter, or its start up to one quarter, so a text shorter than half the height settles
	 * with its start at a quarter. The signed gap goes to StepCalculator. Example: height 320, last
	 * line ending at 200 → gap 240 - 200 = 40.
	 */
	private void alignPagesToScreen() {
		// Before onShow there is no buffer and nothing to align.
		if (bufferImage == null)
			return;
		if (bottomLine.top() + bottomLine.height() < canvas.getHeight()
				- canvas.getHeight() / 4 && topLine.top() < canvas.getHeight() / 4)
			setScrollSteps(StepCalculator.stepsFor((canvas.getHeight()
				- canvas.getHeight() / 4 - (bottomLine.top() + bottomLine
				.height()))));
		// The first case needs topLine above a quarter of the height and this one below it, so at
		// most one applies.
		if (topLine.top() > canvas.getHeight() / 4)
			setScrollSteps(StepCalculator.stepsFor((canvas.getHeight() / 4 - topLine
				.top())));
	}

	public final void saveState() {
		// Removes the Back command that onShow adds and lets the reader refresh.
		canvas.removeCommand(back);
		reader.refresh();
	}

	/**
	 * Back closes the book as the tap menu's "Close book" does, on phones without a touch screen
	 * too.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == back)
			closeBook();
	}

	public final void setCanvas(BookCanvas canvas) {
		this.canvas = canvas;
	}

	public final void onShow() {
		Log.info("Loading Book View");
		canvas.addCommand(back);
		canvas.setCommandListener(this);
		bufferImage = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Log.info("Buffer Image Created");
		bufferGraphics = bufferImage.getGraphics();
		pageImage = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Log.info("Second Buffer Image Created");
		pageGraphics = pageImage.getGraphics();
		flowerMenu = new FlowerMenu(this, canvas.getWidth(), canvas.getHeight(), getGraphics());
		Log.info("Flower menu created");
		statusLine = new StatusLine(this, getGraphics(), canvas.getWidth(),
			canvas.getHeight(), false);
		Log.info("Status Line created");
		try {
			Log.info("Loading Book...");
			Log.flush();
			loadLocation(null);
		} catch (Exception e) {
			Log.error("BookView.show", e);
			closeBook();
			return;
		}
		Log.info("Change mode to " + SettingsManager.instance.getSettings().mode);
		setViewMode(SettingsManager.instance.getSettings().mode);
		if (SettingsManager.instance.getSettings().statusVisible
				&& !statusLine.visible)
			toggleStatusLine();
	}

	private Graphics getGraphics() {
		return canvas.graphicsOf(this);
	}

	public final void repaintRegion(int x, int y, int w, int h) {
		canvas.paintRegion(this, x, y, w, h);
	}

	public final void closeBook() {
		Log.info("Closing Book");
		autoScrolling = false;
		// The reading position is stored with flag 0; markRead stores it with flag 1.
		saveLocationFlag(0);
		reader.refresh();
		try {
			if (onClose != null)
				onClose.invoke();
		} catch (Exception e) {
			Log.error("BookView.closeBook", e);
		} finally {
			// The holder is shown even when the close callback fails.
			Misanix.display.show(holder);
		}
	}

	private void saveLocationFlag(int flag) {
		// The entry records topLine, as reloadPosition does for a relayout.
		BookPosition entry = reader.createEntry(topLine);
		entry.flag = flag;
		EntryStore.instance.addEntry(entry);
	}

	public final void markRead() {
		saveLocationFlag(1);
	}

	public final void setViewMode(int mode) {
		viewMode = mode;
		// Lays out again because the two modes end the page at different lines, then stores the
		// mode in the settings.
		recalculateLinePositions();
		drawPage(bufferGraphics);
		repaintView();
		SettingsManager.instance.getSettings().mode = mode;
		SettingsManager.instance.saveSettings();
	}

	public final void enableScrollMode() {
		// Sets scroll mode without a relayout or saving the setting; a key, tap, resize or close
		// clears autoScrolling.
		viewMode = SCROLL_MODE;
		autoScrolling = true;
		new Thread(new AutoScrollTask(this)).start();
	}

	public final void onKeyPressed(int keyCode) {
		autoScrolling = false;
		// Down and Up scroll a screen less 20 px in scroll mode, with a negative distance moving
		// forward; Left and Right turn a page in page mode. With the menu open, the keys hide it
		// or step through it instead.
		if (keyCode == Canvas.DOWN) {
			if (flowerMenu.active) {
				flowerMenu.hide();
				return;
			}
			setViewMode(SCROLL_MODE);
			// Steps are applied last first on this thread with 10 ms pauses, then the text is
			// aligned.
			int steps[] = StepCalculator.stepsFor(canvas.getHeight() - 20);
			for (int i = steps.length - 1; i >= 0; i--) {
				scrollBy(-steps[i]);
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			}

			alignPagesToScreen();
		} else if (keyCode == Canvas.UP) {
			if (flowerMenu.active) {
				flowerMenu.next();
				return;
			}
			setViewMode(SCROLL_MODE);
			int steps[] = StepCalculator.stepsFor(canvas.getHeight() - 20);
			for (int i = steps.length - 1; i >= 0; i--) {
				scrollBy(steps[i]);
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			}

			alignPagesToScreen();
		} else if (keyCode == Canvas.FIRE)
			if (flowerMenu.active) {
				try {
					flowerMenu.select();
				} catch (Exception e) {
					Log.error("BookView.keyPressed", e);
				}
			} else {
				LineCollector collector = new LineCollector(this);
				Vector links = collector.collect();
				flowerMenu.show(links, null, canvas.getWidth() / 2, canvas.getHeight() / 2);
				if (!(canvas != null && canvas.hasPointerEvents()))
					flowerMenu.hide();
			}
		else if (keyCode == Canvas.LEFT)
			if (flowerMenu.active) {
				flowerMenu.hide();
				return;
			} else {
				setViewMode(PAGE_MODE);
				// The preceding page is rendered into pageImage before turning, so the slide shows
				// it coming in from the left.
				prepareFlipPrev();
				turnToPrevPage();
				animateScroll(canvas.getWidth(), 1);
				drawPage(bufferGraphics);
				horizontalOffset = 0;
				hasPrevPage = false;
				hasNextPage = false;
				repaintView();
				return;
			}
		if (keyCode == Canvas.RIGHT)
			if (flowerMenu.active) {
				flowerMenu.next();
				return;
			} else {
				setViewMode(PAGE_MODE);
				prepareFlipNext();
				turnToNextPage();
				animateScroll(canvas.getWidth(), -1);
				drawPage(bufferGraphics);
				horizontalOffset = 0;
				hasPrevPage = false;
				hasNextPage = false;
				repaintView();
				return;
			}
	}

	/**
	 * Lays the lines out again from topLine and redraws them, as when an image among them has
	 * loaded; it runs on the event thread, so it takes no lock. Before the first load there are no
	 * lines yet.
	 */
	void relayout() {
		if (topLine == null)
			return;
		recalculateLinePositions();
		drawPage(bufferGraphics);
		repaintView();
	}

	public final double getCurrentPosition() {
		// Progress is measured at the last line on screen.
		return reader.getProgress(bottomLine);
	}

	public final void toggleStatusLine() {
		if (statusLine.visible) {
			statusLine.hide();
			SettingsManager.instance.getSettings().statusVisible = false;
			SettingsManager.instance.saveSettings();
		} else {
			statusLine.show();
			SettingsManager.instance.getSettings().statusVisible = true;
			SettingsManager.instance.saveSettings();
		}
		// Lays out again because in page mode the strip's height is taken from the page.
		recalculateLinePositions();
		drawPage(bufferGraphics);
		repaintView();
	}

	// Accessors used by the helper tasks of this view
	static void setLocationFlag(BookView view, int flag) {
		view.saveLocationFlag(flag);
	}

	static boolean isScrolling(BookView view) {
		return view.scrolling;
	}

	static Image getBufferImage(BookView view) {
		return view.bufferImage;
	}

	static int getStepIndex(BookView view) {
		return view.stepIndex;
	}

	static int[] getScrollSteps(BookView view) {
		return view.scrollSteps;
	}

	static void setStepIndex(BookView view, int index) {
		view.stepIndex = index;
	}

	static void scrollViewBy(BookView view, int distance) {
		view.scrollBy(distance);
	}

	static void alignPages(BookView view) {
		view.alignPagesToScreen();
	}

	/**
	 * The flag argument is not read; both setters only clear.
	 */
	static void clearScrolling(BookView view, boolean flag) {
		view.scrolling = false;
	}

	static void clearScrollPending(BookView view, boolean flag) {
		view.scrollPending = false;
	}

	static BookNode getBottomLine(BookView view) {
		return view.bottomLine;
	}

	static int getViewHeight(BookView view) {
		return view.canvas.getHeight();
	}

	static int[] getSpacings(BookView view) {
		return view.spacings;
	}

	static BookReaderListener getReader(BookView view) {
		return view.reader;
	}
}
