package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

/**
 * Stand-in for the host platform: the base of a picker's filter controller.
 */
public abstract class AbstractBasedataController {

    /**
     * Adds nothing; a controller adds its own filters.
     */
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
    }
}
