package binding;

import java.util.Date;

/**
 * Interfaces by which a container reaches bound children.
 */
public class Bindings {
    /**
     * A control whose text follows the current date/time.
     */
    public interface DateTimeBinding {
        boolean updateDateTime(Date date, boolean dateTimeKey, boolean hasParams);

        boolean hasMatchingChild(boolean isBase);

        boolean isTextEditable();
    }
}
