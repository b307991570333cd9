/*
 * Holds one article's fields as strings, built by NewsletterActivity from the server's JSON and
 * read by NewsletterAdapter to fill a list row and the bundle handed to ArticleActivity.
 */
package gr.cytaza.bemydriverdrivers;

public class Newsletter {
    String id;
    String category_id;
    String title;
    String text;
    String image;
    /**
     * Receives the article's created_at value.
     */
    String date;

    public Newsletter(String id, String category_id, String title, String text, String image, String date){
        this.id = id;
        this.category_id = category_id;
        this.title = title;
        this.text = text;
        this.image = image;
        this.date = date;
    }
    public String getID() {
        return id;
    }
    public String getCategoryID() {
        return category_id;
    }
    public String getTitle() {
        return title;
    }
    public String getText() {
        return text;
    }
    public String getImage() {
        return image;
    }
    public String getDate() {
        return date;
    }
}
