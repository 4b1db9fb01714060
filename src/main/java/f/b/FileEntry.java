package f.b;

/**
 * A file, folder or storage root as FileBrowser lists it; sizes are in bytes.
 */
public final class FileEntry {
	public String name;
	public String url;
	public boolean directory;
	public long size;
	public long totalSize;
	public long availableSize;

	public final String toString() {
		return name;
	}
}
