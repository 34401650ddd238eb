/*
 * Field-less event whose type alone is the signal.
 */
package eu.eldenia.app.event;

public class OnNotifyDataSetChangedEvent
{
}
