/*
 * Event raised with no arguments; it exposes a photo path that starts as null.
 */
package eu.eldenia.app.event;

public class OnTakePictureClickEvent
{
    private String photoPath = null;

    public OnTakePictureClickEvent()
    {

    }

    public String getPhotoPath()
    {
        return photoPath;
    }
}
