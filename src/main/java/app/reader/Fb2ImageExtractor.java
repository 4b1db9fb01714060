/*
 * Loads images stored as binary elements in an FB2 XML source and scales them to fit a maximum
 * size. Requests come in through the static enqueue method as ImageTasks wrapped with their
 * enqueue time. startExtracting launches an ImageExtractorThread, which drains the queue oldest
 * first through takeNextTask and loadImage and caches the results in this extractor's images
 * table. The queue is shared by all extractors. The parser and its stream persist between
 * loadImage calls, so a later image in the file is reached without reading the file again from the
 * start.
 */
package app.reader;

import f.b.image.ImageTask;
import f.util.BinaryDecoder;
import misanix.util.StepCalculator;
import f.util.errors.XmlParser;

import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

public final class Fb2ImageExtractor {
	/**
	 * Static, so tasks queued before an extractor exists are still picked up by its thread.
	 * Entries are TimedValue wrappers holding the task and a millisecond timestamp.
	 */
	private static Vector queue = new Vector();
	private Hashtable images = new Hashtable();

	private String source;
	private XmlParser parser;
	private InputStream in;
	private int maxSize;
	private boolean running = false;

	private boolean active = true;

	/**
	 * Tasks that already hold an image are not queued. Each queued entry records the current time
	 * so that takeNextTask can pick the oldest one.
	 */
	public static void enqueue(ImageTask task) {
		if (queue.contains(task))
			return;

		if (task.getImage() == null) {
			queue.addElement(new TimedValue(task, new Date().getTime()));
		}
	}

	public Fb2ImageExtractor(String source, int maxSize) {
		this.source = source;
		this.maxSize = maxSize;
	}

	public final void stop() {
		this.active = false;
	}

	/**
	 * The running flag stops a second worker from being started while one is marked as running.
	 * The worker clears the flag when it exits.
	 */
	public final void startExtracting() {
		if (this.running) return;
		this.running = true;
		new ImageExtractorThread(this).start();
	}

	/**
	 * Scans forward from where the previous call stopped. It returns null if the end of the
	 * document comes before a match, and a repeat call then searches from the top. Any exception
	 * from opening, parsing, decoding or image creation propagates to the caller.
	 */
	public final Image loadImage(String href) throws Exception {
		if (this.parser == null) {
			this.in = Connector.openInputStream(this.source);
			this.parser = new XmlParser();
			this.parser.setInput(this.in, "utf-8");
		}

		Image img = null;
		while (true) {
			int event = this.parser.next();
			if (event == XmlParser.END_DOCUMENT) {
				// The document end drops the parser and closes its stream, so the next call reopens
				// the source and scans from its start.
				this.in.close();
				this.parser = null;
				img = null;
				break;
			}

			if (XmlParser.START_TAG != event)
				continue;

			// Skips the description and body elements whole, so the scan passes over the book text
			// without walking each of its tags.
			if ("description".equals(this.parser.getName())) {
				this.parser.skipElement();
			}

			if ("body".equals(this.parser.getName())) {
				this.parser.skipElement();
			}

			if (!"binary".equals(this.parser.getName())) continue;

			// Matches the id with or without a leading '#', so "#cover" matches id "cover".
			if ((href.startsWith("#") ? href.substring(1) : href).equals(this.parser.getAttribute("", "id"))) {
				this.parser.getAttribute("", "content-type");

				// The element's text is taken to be the next event after its start tag, and
				// BinaryDecoder turns it into image bytes.
				this.parser.next();
				String imageData = this.parser.getText();

				byte[] bytes = BinaryDecoder.decode(imageData);
				img = Image.createImage(bytes, 0, bytes.length);
				break;
			}

			// A binary element with another id is skipped entirely, so its payload is not
			// tokenised.
			this.parser.skipElement();
		}

		if (img != null) {
			// Scales only when the longer side exceeds maxSize, keeping the aspect ratio. For
			// example, 400x300 with maxSize 200 gives minDim 200*300/400 = 150, so the result is
			// 200x150. A square image comes out as maxSize on both sides.
			int maxDim = Math.max(img.getWidth(), img.getHeight());
			if (maxDim > this.maxSize) {
				int minDim = Math.min(img.getWidth(), img.getHeight());

				minDim = this.maxSize * minDim / maxDim;

				int newWidth = img.getWidth() > img.getHeight() ? this.maxSize : minDim;
				int newHeight = img.getWidth() < img.getHeight() ? this.maxSize : minDim;

				// An imageScaling setting of 1 selects resample, and any other value selects
				// resize.
				if (SettingsManager.instance.getSettings().imageScaling == 1)
					img = StepCalculator.resample(img, newWidth, newHeight);
				else {
					img = StepCalculator.resize(img, newWidth, newHeight);
				}
			}
		}

		return img;
	}

	static Vector getQueue() {
		return queue;
	}

	static boolean isActive(Fb2ImageExtractor extractor) {
		return extractor.active;
	}

	/**
	 * Callers must first make sure the queue is not empty, which the worker's loop condition does.
	 * The comparison is strict, so among equal timestamps the earliest entry in the queue wins.
	 */
	static ImageTask takeNextTask(Fb2ImageExtractor extractor) {
		long min = Long.MAX_VALUE;
		TimedValue option = null;
		for (int i = 0; i < queue.size(); i++) {
			TimedValue task = (TimedValue) queue.elementAt(i);
			if (task.getTime() < min) {
				min = task.getTime();
				option = task;
			}
		}

		queue.removeElement(option);

		return (ImageTask) option.getValue();
	}

	static Hashtable getImages(Fb2ImageExtractor extractor) {
		return extractor.images;
	}

	/**
	 * Sets running to false so that a later startExtracting call can launch a fresh worker.
	 */
	static void clearRunning(Fb2ImageExtractor extractor, boolean running) {
		extractor.running = false;
	}
}
