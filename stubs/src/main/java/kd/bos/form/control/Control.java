package kd.bos.form.control;

import kd.bos.form.IFormView;

/**
 * Stand-in for the host platform: a control on a view.
 */
public class Control {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
