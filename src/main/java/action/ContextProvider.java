package action;

import android.content.Context;

/**
 * Something that can hand out the Context it works in, and the system services of that Context.
 */
public interface ContextProvider {

    Context getContext();

    default <S> S getSystemService(Class<S> serviceClass) {
        return getContext().getSystemService(serviceClass);
    }
}
