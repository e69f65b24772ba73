/*
 * Creates logo placement slots, either from a back-cover config's logo area or from fixed values
 * marked oldLogo.
 */
package app.calendar2;

import com.zalrolix.calendar.info.CALBackCoverConfig;

public final class LogoSlot extends LayoutElement
{
    public boolean oldLogo = false;

    public static LogoSlot getLogoSlot(CALBackCoverConfig bc) 
    {
        // A null config, or a config without a logo, returns null, so callers must handle a
        // missing slot.
        if (bc == null) return null;

        CALBackCoverConfig.LogoBean lb = bc.getLogo();
        if (lb == null) return null;

        LogoSlot ls = new LogoSlot();
        ls.x = lb.getArea().getX();
        ls.y = lb.getArea().getY();
        ls.width = lb.getArea().getW();
        ls.height = lb.getArea().getH();
        ls.oldLogo = false;

        return ls;
    }

    public static LogoSlot getOldLogoSlot() 
    {
        LogoSlot ls = new LogoSlot();
        ls.width = 0.055450F;
        ls.height = 0.055300F;
        ls.x = 0.032727f;
        ls.y = 0.901765f;
        ls.oldLogo = true;
        return ls;
    }
}
