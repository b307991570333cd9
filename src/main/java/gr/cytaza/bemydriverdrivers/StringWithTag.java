package gr.cytaza.bemydriverdrivers;

/**
 * A spinner item: the text it shows and the tag it stands for.
 */
public class StringWithTag {
    public String string;
    public Object tag;

    public StringWithTag(String string, Object tag) {
        this.string = string;
        this.tag = tag;
    }

    @Override
    public String toString() {
        return string;
    }
}
