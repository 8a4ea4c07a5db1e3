package app.logging;

import com.syrovia.view.CmActivity;

/**
 * Hook that receives a CmActivity in order to initialise it, and is finished when the last
 * activity has gone.
 */
public interface ActivityInitializer {
    void init(CmActivity activity);

    void fini();
}
