package app.util;

/**
 * A launcher shortcut: either a class of this app, or another app's activity named
 * "package/class". Titles are filled from their string ids when the shortcuts are loaded.
 */
public class Shortcut {
    public int id;
    // Position in the nav bar; -1 marks a shortcut that cannot be hidden
    public int index;
    public int icon;
    public int darkIcon;
    public int lightIcon;
    public int titleResId;
    public int shortNameResId;
    public String title;
    public String shortName;
    public String targetComponent;
    public Class targetClass;

    public Shortcut(int id, String targetComponent) {
        this.id = id;
        this.targetComponent = targetComponent;
    }

    public Shortcut(int id, Class targetClass, int icon, int titleResId, int shortNameResId, int darkIcon, int lightIcon) {
        this.id = id;
        this.targetClass = targetClass;
        this.icon = icon;
        this.titleResId = titleResId;
        this.shortNameResId = shortNameResId;
        this.darkIcon = darkIcon;
        this.lightIcon = lightIcon;
    }
}
