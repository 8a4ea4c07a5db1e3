package app.filecache;

import decode.DecodeOptions;
import decode.ModelLoader;

import barcode.core.ReusableHolder;

import java.io.File;

/**
 * Accepts any File model and wraps it without decoding; width, height and options are ignored.
 */
public class FileResourceLoader implements ModelLoader {
    @Override
    public boolean handles(Object model, DecodeOptions options) {
        // The model is cast unchecked, so a non-File model throws ClassCastException.
        return handlesFile((File) model, options);
    }

    @Override
    public ReusableHolder decode(Object model, int width, int height,
                                 DecodeOptions options) {
        return decodeFile((File) model, width, height, options);
    }

    public ReusableHolder decodeFile(File model, int width, int height,
                                     DecodeOptions options) {
        return new FileResource(model);
    }

    public boolean handlesFile(File model, DecodeOptions options) {
        // Every file is accepted; this loader never declines a File model.
        return true;
    }
}
