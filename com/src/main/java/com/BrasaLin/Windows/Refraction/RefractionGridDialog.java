package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class RefractionGridDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected JButton applyButton = new JButton(STRINGS[5]);
    protected JButton cancelButton = new JButton(STRINGS[8]);
    protected JTextField angleField = new JTextField("");
    protected JTextField originXField = new JTextField("");
    protected JTextField originYField = new JTextField("");
    protected JTextField inlineBinSizeField = new JTextField("");
    protected JTextField crosslineBinSizeField = new JTextField("");
    protected Grid3D_Conversion grid;

    private static final String[] STRINGS;

    // Decodes the dialog's string table.
    static
    {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        decode: while (true)
        {
            int key = 74;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int salt;
                    switch (index % 7)
                    {
                        case 0:
                            salt = 52;
                            break;
                        case 1:
                            salt = 72;
                            break;
                        case 2:
                            salt = 59;
                            break;
                        case 3:
                            salt = 87;
                            break;
                        case 4:
                            salt = 12;
                            break;
                        case 5:
                            salt = 103;
                            break;
                        default:
                            salt = 5;
                            break;
                    }
                    chars[index] = (char)(chars[index] ^ (key ^ salt));
                }
                String value = new String(chars).intern();
                switch (pass)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        STRINGS = decoded;
                        break decode;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue decode;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                key = 43;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
    }

    public RefractionGridDialog(Grid3D_Conversion conversion, double angle, double originX, double originY)
    {
        try
        {
            this.grid = conversion;
            this.getContentPane().setLayout(new BorderLayout());
            GridLayoutWidget gridLayoutWidget = new GridLayoutWidget(3, null);
            this.angleField.setText(Tools_Strings.getString(angle, 2));
            this.originXField.setText(Tools_Strings.getString(originX, 1));
            this.originYField.setText(Tools_Strings.getString(originY, 1));
            this.inlineBinSizeField.setText(Tools_Strings.getString(conversion.inlineBinSize(), 2));
            this.crosslineBinSizeField.setText(Tools_Strings.getString(conversion.crosslineBinSize(), 2));
            int row = 0;
            gridLayoutWidget.createLabel(STRINGS[3], row, 0);
            gridLayoutWidget.addComponent(this.angleField, row, 1, 1.0, 10.0);
            ++row;
            gridLayoutWidget.createLabel(STRINGS[1], row, 0);
            gridLayoutWidget.addComponent(this.originXField, row, 1, 1.0, 10.0);
            ++row;
            gridLayoutWidget.createLabel(STRINGS[6], row, 0);
            gridLayoutWidget.addComponent(this.originYField, row, 1, 1.0, 10.0);
            ++row;
            gridLayoutWidget.createLabel(STRINGS[0], row, 0);
            gridLayoutWidget.addComponent(this.inlineBinSizeField, row, 1, 1.0, 10.0);
            ++row;
            gridLayoutWidget.createLabel(STRINGS[4], row, 0);
            gridLayoutWidget.addComponent(this.crosslineBinSizeField, row, 1, 1.0, 10.0);
            ++row;
            LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            linearLayoutWidget.addComponent(this.applyButton, 0);
            linearLayoutWidget.addComponent(this.cancelButton, 0);
            this.applyButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            linearLayoutWidget.addStretch(10);
            this.getContentPane().add(gridLayoutWidget, STRINGS[7]);
            this.getContentPane().add(linearLayoutWidget, STRINGS[2]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.pack();
            this.setTitle(STRINGS[9]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void handleGenericObjectListener(Object source, Object value)
    {
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            if (actionEvent.getSource() == this.applyButton)
            {
                double angle = this.grid.inlineAngle() * 180.0 / Math.PI;
                this.grid.setInlineAngle((angle = Tools_Widget.extractDouble(this.angleField, angle, -360.0, 360.0)) * Math.PI / 180.0);
                double inlineBinSize = Tools_Widget.extractDouble(this.inlineBinSizeField, this.grid.inlineBinSize(), 10.0, 2000.0);
                double crosslineBinSize = Tools_Widget.extractDouble(this.crosslineBinSizeField, this.grid.crosslineBinSize(), 10.0, 2000.0);
                this.grid.setBinSize(inlineBinSize, crosslineBinSize);
                double originX = Tools_Widget.extractDouble(this.originXField, this.grid.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
                double originY = Tools_Widget.extractDouble(this.originYField, this.grid.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
                this.grid.setOrigin(originX, originY);
                this.dispose();
            }
            if (actionEvent.getSource() != this.cancelButton) return;
            this.dispose();
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
}
