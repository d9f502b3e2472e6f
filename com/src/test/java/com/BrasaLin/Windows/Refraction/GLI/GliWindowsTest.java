/*
 * Checks that the refraction model dialog, once told its input points changed, shows its error in
 * red on the message label.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class GliWindowsTest
{
    @Test
    void invalidPickShowsItsErrorInRed()
    {
        RefractionModelDialog dialog = new RefractionModelDialog();
        dialog.inputWidget.pointsChanged = true;
        dialog.handleGenericObjectListener(dialog.inputWidget, null);
        assertEquals(Color.RED, dialog.messageLabel.getForeground());
        dialog.dispose();
    }
}
