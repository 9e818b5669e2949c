/*
 * Plain data holder for one notification row: the constructor sets every field once and nothing
 * changes them afterwards, and the date stays a string in the format the class comment gives.
 */
package br.com.drarenia;

/**
 * One notification of the list: the post's title, its date ("dd-MM-yyyy HH:mm:ss"), its region
 * and the post it opens.
 */
public class NotificacoesList {

    private String title;
    private String date;
    private int cat_term_id;
    private int post_id;

    public NotificacoesList(String title, String date, int cat_term_id, int post_id) {
        this.title = title;
        this.date = date;
        this.cat_term_id = cat_term_id;
        this.post_id = post_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getPost_id() {
        return post_id;
    }
}
