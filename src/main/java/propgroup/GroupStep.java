package propgroup;

/**
 * Marks the planner that builds the parameter panel's groups (passed to resolveBuilder).
 */
public interface GroupStep {
}
