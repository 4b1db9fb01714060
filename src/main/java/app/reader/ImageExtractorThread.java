/*
 * Worker that takes tasks from the shared image queue until the queue is empty or the extractor is
 * stopped. For each task it first tries the extractor's cache by href and otherwise calls
 * loadImage. It retries once, because a null can mean only that the parser had passed the image
 * and hit the document end. Status 2 is set on success, 3 when both attempts return null, and 1 on
 * an exception.
 */
package app.reader;

import f.b.image.ImageTask;
import f.util.Log;
import misanix.Misanix;

import javax.microedition.lcdui.Image;

final class ImageExtractorThread extends Thread {
	private Fb2ImageExtractor extractor;

	ImageExtractorThread(Fb2ImageExtractor extractor) {
		this.extractor = extractor;
	}

	public final void run() {
		while ((Fb2ImageExtractor.getQueue().size() > 0) && (Fb2ImageExtractor.isActive(extractor))) {
			ImageTask task = Fb2ImageExtractor.takeNextTask(extractor);

			Image img = (Image) Fb2ImageExtractor.getImages(extractor).get(task.getHref());
			if (img != null) {
				task.setImage(img);
				task.setStatus(2);
			}

			if (task.getImage() == null)
				try {
					img = extractor.loadImage(task.getHref());

					if (img == null)
						img = extractor.loadImage(task.getHref());

					if (img != null) {
						task.setImage(img);
						task.setStatus(2);
						Fb2ImageExtractor.getImages(extractor).put(task.getHref(), img);
					} else {
						task.setStatus(3);
					}
				} catch (Exception ex) {
					task.setStatus(1);
					Log.error("Fb2ImageExtractor.startExtractor", ex);
				}
			// The display is notified for every task that ends with status 2, including cache
			// hits.
			if (task.getStatus() == 2)
				Misanix.display.imageLoaded();
		}
		Fb2ImageExtractor.clearRunning(extractor, false);
	}
}
