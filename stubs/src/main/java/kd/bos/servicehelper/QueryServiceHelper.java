package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: queries over the rows of each entity, held in memory.
 */
public class QueryServiceHelper {
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();

    /**
     * The host's part: sets the rows of an entity.
     */
    public static void setRows(String entityName, DynamicObject... rows) {
        ROWS.put(entityName, Arrays.asList(rows));
    }

    /**
     * The rows of the entity that pass every filter; all their values are kept.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : ROWS.getOrDefault(entityName, Collections.emptyList())) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                result.add(row);
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
