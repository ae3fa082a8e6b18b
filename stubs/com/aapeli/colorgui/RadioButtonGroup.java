// Replacement of the framework's radio button group: at most one of its buttons is chosen.
package com.aapeli.colorgui;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonGroup {
    private final boolean canDeselect;
    private final List<RadioButton> buttons = new ArrayList<>();

    // canDeselect: a click on the chosen button clears the choice.
    public RadioButtonGroup(boolean canDeselect) {
        this.canDeselect = canDeselect;
    }

    void add(RadioButton button) {
        buttons.add(button);
    }

    boolean canDeselect() {
        return canDeselect;
    }

    void chosen(RadioButton chosen) {
        for (RadioButton button : buttons) {
            if (button != chosen) {
                button.setState(false);
            }
        }
    }
}
