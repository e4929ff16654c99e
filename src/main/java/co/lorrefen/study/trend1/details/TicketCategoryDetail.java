/*
 * Read-only holder for a ticket category's id and display name, through getters.
 */
package co.lorrefen.study.trend1.details;

public class TicketCategoryDetail {
    private String id;
    private String categoryName;

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
