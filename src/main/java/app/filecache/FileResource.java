package app.filecache;

import java.io.File;

/**
 * File-backed resource that adds nothing to glide's FileResource.
 */
public class FileResource extends com.bumptech.glide.load.resource.file.FileResource {
    public FileResource(File file) {
        super(file);
    }
}
