package app.filecache;

import java.io.File;

import resourceimpl.FileBackedResource;

/**
 * File-backed resource that adds nothing to FileBackedResource.
 */
public class FileResource extends FileBackedResource {
    public FileResource(File file) {
        super(file);
    }
}
