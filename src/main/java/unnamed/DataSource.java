package unnamed;

import java.util.List;
import java.util.Set;

/**
 * Looks up all route idents of one kind in one batch.
 */
public interface DataSource {
    List<Object> fetchData(Set<String> identSet);
}
