package util.dynamicFormsUtil.dynamicFormFieldModels;

import java.util.List;

import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFView;

/**
 * The elements of a built form, as written out by FormBuilder.exportAsJson.
 */
public class JSONFeed {
    public List<BFView> views;

    public JSONFeed(List<BFView> views) {
        this.views = views;
    }
}
