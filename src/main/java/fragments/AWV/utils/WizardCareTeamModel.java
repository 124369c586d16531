/*
 * Plain data holder for one care-team entry: an id, name and title.
 */
package fragments.AWV.utils;

public class WizardCareTeamModel {

        public String id;
        public String name;
        public String title;
}
