/*
 * Base data editor that also holds the list form id, which the person picker tests set to choose
 * the list whose filter applies.
 */
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.BasedataEdit;

/**
 * 查询选择器字段编辑器，携带字段元数据中的列表表单标识
 */
public class QueryEdit extends BasedataEdit {

    // 列表表单标识，由宿主按字段元数据设置
    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
