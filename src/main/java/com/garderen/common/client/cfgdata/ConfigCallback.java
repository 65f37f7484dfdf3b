package com.garderen.common.client.cfgdata;

/**
 * This interface defines a callback which notifies an application of the progress
 * of a batch configuration change.
 */

public interface ConfigCallback 
{
    /**
     * This method signifies the beginning of a configuration section.
     * @param total  Total number of sections.
     * @see #onSectionEnd
     */
    public void onSectionStart(int total);

    /**
     * This method signifies the end of a configuration section.
     * @param total  Total number of sections.
     * @see #onSectionStart
     */
    public void onSectionEnd(int total);
    
    /**
     * This method signifies the beginning of a configuration item.
     * @param total  Total number of items.
     * @see #onItemEnd
     */
    public void onItemStart(int step, int total);

    /**
     * This method signifies the end of a configuration item.
     * @param total  Total number of items.
     * @see #onItemStart
     */
    public void onItemEnd(int total);

    /**
     * This method allows a progress bar to be created.
     * @see #onItemProgressText
     */
    public void onItemProgress(int step, int total);

    /**
     * This method allows a progress bar to be updated.
     * @param text  Text to display next to progress bar.
     * @see #onItemProgress
     */
    public void onItemProgressText(int step, String text);

    /**
     * This method allows steps of a batch operation to be defined.
     * @param steps  comma delimited list of text strings
     * @see #reset
     */
    public void onSteps(String steps);

    /**
     * This method allows steps of a batch operation to be defined once again.
     * @see #onSteps
     */
    public void reset();

    public boolean onMessage(String status, String message, int step);
}
