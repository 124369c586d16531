/*
 * Pairs an intervention type label with an item of any class, built through the static factory.
 * The item is held as Object, so readers must cast it according to the type string.
 */
package fragments.CCM.models;

import java.io.Serializable;

public class LinkTypeModel implements Serializable {

    public String interventionType;
    public Object dataItem;


    private static LinkTypeModel getLinkTypeModel(String intervention_type, Object object) {
        LinkTypeModel linkTypeModel=new LinkTypeModel();
        linkTypeModel.interventionType=intervention_type;
        linkTypeModel.dataItem=object;

        return linkTypeModel;
    }


    public static LinkTypeModel getObj(String intervention_type,Object object)
    {
        return getLinkTypeModel(intervention_type, object);
    }
}
