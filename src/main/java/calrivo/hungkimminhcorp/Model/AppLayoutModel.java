/*
 * Holds a hub's logo and splash image addresses and its three colour strings, read-only: with no
 * setters or constructor arguments, values arrive only through deserialization of a service reply
 * or a stored object.
 */
package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * The "Layout" of a hub: its logo, splash image and colours (#RRGGBB strings).
 */
public class AppLayoutModel implements Serializable {

    private String LogoUrl;
    private String SplashingImageUrl;
    private String MenuColor;
    private String MenuTextColor;
    private String BackgroundColor;

    public String getLogoUrl() {
        return LogoUrl;
    }

    public String getSplashingImageUrl() {
        return SplashingImageUrl;
    }

    public String getMenuColor() {
        return MenuColor;
    }

    public String getMenuTextColor() {
        return MenuTextColor;
    }

    public String getBackgroundColor() {
        return BackgroundColor;
    }
}
