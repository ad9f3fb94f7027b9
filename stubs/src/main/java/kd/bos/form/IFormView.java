package kd.bos.form;

/**
 * Stand-in for the host platform: the view a control is on.
 */
public interface IFormView {
    IPageCache getPageCache();

    String getEntityId();
}
