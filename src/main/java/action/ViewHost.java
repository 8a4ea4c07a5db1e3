package action;

/**
 * Marks a screen, fragment or dialog that hosts a view tree.
 */
public interface ViewHost {
}
