package app.logging;

import com.syrovia.view.CmActivity;

/**
 * Hook that receives a CmActivity in order to initialise it.
 */
public interface ActivityInitializer {
    void init(CmActivity activity);
}
