/*
 * Event payload holding a folder id set once in the constructor, with no setter.
 */
package eu.eldenia.app.event;

public class OnAddButtonClickEvent
{
    private long folderId;

    public OnAddButtonClickEvent(long folderId)
    {
        this.folderId = folderId;
    }

    public long getFolderId()
    {
        return folderId;
    }
}
