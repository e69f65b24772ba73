/*
 * Contract for a caption editor that holds caption text, alignment and size together with a pair
 * of font configurations, and can reset or save that state.
 */
package app.calendar.editlisteners;

import com.zalrolix.calendar.mode.CALCaption;

import app.font2.FontConfig;

public interface CaptionEditorApi {
    void reset();

    void save();

    FontConfig getImage();

    void setImagePair(FontConfig fontConfig, FontConfig caption);
    
    String getCaptionText();

    CALCaption.CaptionAlign getCaptionFormat();

    CALCaption.CaptionSize getTextStyle();

    void setCaptionText(String text);

    void setCaptionFormat(CALCaption.CaptionAlign captionAlign);

    void setTextStyle(CALCaption.CaptionSize captionSize);

}
