package app.model;

/**
 * An id with the name shown for it, such as a category.
 */
public class LabeledItem {
    private final String id;
    private final String name;

    public LabeledItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
