/*
 * Decodes File models into a FileResource that simply wraps the file, for any file and any
 * requested size. The untyped overrides cast the model to File and delegate to the typed methods.
 */
package app.filecache;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileResourceLoader implements ResourceDecoder {
    @Override
    public boolean handles(Object model, Options options) {
        return handlesFile((File) model, options);
    }

    @Override
    public Resource decode(Object model, int width, int height,
                                 Options options) {
        // A model that is not a File fails at this cast with ClassCastException.
        return decodeFile((File) model, width, height, options);
    }

    public Resource decodeFile(File model, int width, int height,
                                     Options options) {
        return new FileResource(model);
    }

    public boolean handlesFile(File model, Options options) {
        return true;
    }
}
