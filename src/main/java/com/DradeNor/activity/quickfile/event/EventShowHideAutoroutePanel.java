/*
 * Bundles a flight rule string with a flag for whether the autoroute panel should be shown. Both
 * are final and set only through the constructor.
 */
package com.DradeNor.activity.quickfile.event;

public class EventShowHideAutoroutePanel {

    public final String flightRule;
    public final boolean showAutoroutePanel;

    public EventShowHideAutoroutePanel(String flightRule, boolean showAutoroutePanel) {
        this.flightRule = flightRule;
        this.showAutoroutePanel = showAutoroutePanel;
    }

    public String getFlightRule() {
        return flightRule;
    }

    public boolean getShowAutoroutePanel() {
        return showAutoroutePanel;
    }
}
