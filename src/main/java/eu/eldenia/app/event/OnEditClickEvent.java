/*
 * Event payload pairing a title and an item id, both set only by the constructor.
 */
package eu.eldenia.app.event;

public class OnEditClickEvent
{
    private String title;
    private long itemId;

    public OnEditClickEvent(String title, long itemId)
    {
        this.title = title;
        this.itemId = itemId;
    }

    public String getTitle()
    {
        return title;
    }

    public long getItemId()
    {
        return itemId;
    }
}
