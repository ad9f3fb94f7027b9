package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the host platform: a list of rows.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    public DynamicObjectCollection(DynamicObject... rows) {
        super(Arrays.asList(rows));
    }
}
