package kd.bos.form;

/**
 * Stand-in for the host platform: the text values cached on a page.
 */
public interface IPageCache {
    String get(String key);
}
