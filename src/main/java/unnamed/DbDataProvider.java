package unnamed;

import java.util.List;

/**
 * Supplies the data sources the parser looks route idents up in.
 */
public interface DbDataProvider {
    List<DataSource> provideData();
}
