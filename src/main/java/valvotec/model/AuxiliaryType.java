package valvotec.model;

/**
 * One cell of the auxiliary apps menu: its title, the name of its drawable icon and the tag that
 * picks the screen it opens.
 */
public class AuxiliaryType {

    private String title;
    private String iconName;
    private String tag;

    public AuxiliaryType(String title, String iconName, String tag) {
        this.title = title;
        this.iconName = iconName;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTag() {
        return tag;
    }
}
