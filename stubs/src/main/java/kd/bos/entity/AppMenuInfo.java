package kd.bos.entity;

/**
 * Stand-in for the host platform: a menu of an app.
 */
public class AppMenuInfo {
    private final String id;
    private final String formId;
    private final String parentId;

    public AppMenuInfo(String id, String formId, String parentId) {
        this.id = id;
        this.formId = formId;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getFormId() {
        return formId;
    }

    public String getParentId() {
        return parentId;
    }
}
