/*
 * Event payload holding one text string, set only in the constructor.
 */
package eu.eldenia.app.event;

public class OnShareClickEvent
{
    private String text;

    public OnShareClickEvent(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
