/*
 * One display row: three text parts and a type code, 1 medication, 2 vital, 3 lab.
 */
package fragments.CDA;

import java.io.Serializable;

public class Titles implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title1;
    public String title2;
    public String title3;
    public int type;


    public Titles() {
    }


}
