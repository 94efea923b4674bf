package unnamed;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Callers must allow a null from getIssues; hasIssues is the separate check.
 */
public interface IssueContainer {
    /**
     * Records an issue.
     * @param issue the issue identifier.
     */
    void addIssue(int issue);

    /**
     * Returns true if any issue has been stored.
     * @return True if any issue has been stored.
     */
    boolean hasIssues();

    /**
     * Returns the list of issue identifiers, may be null.
     * @return the list of issue identifiers, may be null
     */
    @Nullable
    List<Integer> getIssues();
}
