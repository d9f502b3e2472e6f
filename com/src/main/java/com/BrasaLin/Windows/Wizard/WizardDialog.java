package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    public static class WizardStep
    {
        public JComponent component;
        public String title;
        public String cardName;

        public WizardStep(JComponent component, String title, String cardName)
        {
            RefractionHelper[] helpers = WizardDialog.getHelpers();

            this.component = component;

            this.title = title;

            this.cardName = cardName;

            if (helpers != null)
                RefractionHelper.mark("");
        }
    }

    public boolean completed = false;
    public boolean aborted = false;
    protected ArrayList<WizardStep> pages = null;
    protected int pageIndex = 0;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    protected JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
    protected JLabel progressLabel = new JLabel("", SwingConstants.CENTER);
    protected JButton nextButton;
    protected JButton backButton;
    protected JButton cancelButton;

    public WizardDialog(ArrayList<WizardStep> pages, String title, int width, int height)
    {
        this(pages, title, width, height, false);

        if (RefractionHelper.getActive() != null)
            setHelpers(new RefractionHelper[2]);
    }

    public WizardDialog(ArrayList<WizardStep> pages, String title, int width, int height, boolean closeReleasesMemory)
    {
        RefractionHelper[] helpers = getHelpers();

        try
        {
            getContentPane().setLayout(new BorderLayout());

            this.pages = pages;

            cardPanel.setLayout(cardLayout);

            titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());

            titleLabel.setForeground(Color.blue);

            Tools_FontChanger.changeSizeOfFont(titleLabel, 3, true);

            LinearLayoutWidget vp = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            vp.addComponent(titleLabel, 0);

            vp.addComponent(cardPanel, 10);

            for (WizardStep wizardStep : pages)
            {
                try
                {
                    cardPanel.add(wizardStep.component, wizardStep.cardName);

                    if (helpers != null)
                        return;

                    if (wizardStep.component instanceof WizardPage)
                    {
                        WizardPage wizardPage = (WizardPage)wizardStep.component;

                        if (wizardPage.getNotifier() != null)
                            wizardPage.getNotifier().addListener(this);
                    }
                }
                catch(Exception e)
                {
                    throw wrapException(e);
                }

                if (helpers != null)
                    break;
            }

            LinearLayoutWidget hp = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            cancelButton = hp.createButton(strings[4], this, SwingConstants.CENTER);

            hp.addComponent(progressLabel, 10);

            backButton = hp.createButton(strings[1], this, SwingConstants.CENTER);

            nextButton = hp.createButton(strings[7], this, SwingConstants.CENTER);

            getContentPane().add(vp, strings[8]);

            getContentPane().add(hp, strings[2]);

            showCurrentPage();

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            if (closeReleasesMemory)
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            if (!closeReleasesMemory || helpers != null)
                setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

            setSize(width, height);

            setLocationRelativeTo(null);

            setTitle(title);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void showWizard()
    {
        RefractionHelper[] helpers = getHelpers();

        try
        {
            completed = false;

            Iterator<WizardStep> steps = pages.iterator();

            boolean pending = false;

            boolean skipReset = false;

            while (steps.hasNext())
            {
                WizardStep wizardStep = steps.next();

                pending = wizardStep.component instanceof WizardPage;

                if (helpers != null)
                {
                    skipReset = true;
                    break;
                }

                if (pending)
                {
                    WizardPage wizardPage = (WizardPage)wizardStep.component;

                    wizardPage.reset();
                }
            }

            if (!skipReset)
            {
                pageIndex = 0;

                showCurrentPage();

                steps = pages.iterator();

                pending = steps.hasNext();
            }

            while (pending)
            {
                WizardStep wizardStep = steps.next();

                if (helpers != null)
                    return;

                if (wizardStep.component instanceof WizardPage)
                {
                    WizardPage wizardPage = (WizardPage)wizardStep.component;

                    wizardPage.reset();
                }

                pending = steps.hasNext();
            }

            setVisible(true);

            requestFocus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object sender, Object data)
    {
        try
        {
            do
            {
                try
                {
                    if (data == null)
                        break;

                    if (!(data instanceof String))
                        break;
                }
                catch(Exception e)
                {
                    throw wrapException(e);
                }

                String cmd = (String)data;

                try
                {
                    if (cmd.equalsIgnoreCase(strings[6]))
                    {
                        completed = true;

                        aborted = true;

                        dispose();
                    }
                }
                catch(Exception e)
                {
                    throw wrapException(e);
                }
            }
            while(false);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void showCurrentPage()
    {
        RefractionHelper[] helpers = getHelpers();

        try
        {
            progressLabel.setText(String.format(strings[3],pageIndex+1,pages.size()));

            if (pageIndex >= pages.size()-1)
                nextButton.setText(strings[0]);

            if (pageIndex < pages.size()-1 || helpers != null)
                nextButton.setText(strings[5]);

            backButton.setEnabled(pageIndex >= 1);

            titleLabel.setText(pages.get(pageIndex).title);

            cardLayout.show(cardPanel, pages.get(pageIndex).cardName);

            if (pages.get(pageIndex).component instanceof WizardPage)
            {
                WizardPage wizardPage = (WizardPage)pages.get(pageIndex).component;

                wizardPage.onShow();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == cancelButton)
            {
                completed = false;

                dispose();
            }

            if (e.getSource() == nextButton
                    && pages.get(pageIndex).component instanceof WizardPage)
            {
                WizardPage wizardPage = (WizardPage)pages.get(pageIndex).component;

                if (!wizardPage.canAdvance())
                    return;
            }

            if ((e.getSource() == nextButton || e.getSource() == backButton)
                    && pages.get(pageIndex).component instanceof WizardPage)
            {
                WizardPage wizardPage = (WizardPage)pages.get(pageIndex).component;

                wizardPage.onLeave();
            }

            if (e.getSource() == nextButton)
            {
                if (pageIndex < pages.size()-1)
                {
                    pageIndex++;

                    showCurrentPage();

                    return;
                }

                completed = true;

                dispose();
            }

            if (e.getSource() != backButton)
                return;

            if (pageIndex >= 1)
            {
                pageIndex--;

                showCurrentPage();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /*====================================================================
    | private attributes
    \===================================================================*/

    private static RefractionHelper[] helpers;

    // filled by the static initializer below
    private static final String[] strings;

    // unpacks the masked UI strings, stored as two packed runs
    static
    {
        String[] decoded = new String[9];
        int count = 0;

        setHelpers(null);

        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;

        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            pos++;

            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

            for (int idx = 0; idx < chars.length; idx++)
            {
                int mask;

                switch (idx % 7)
                {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 24;
                        break;
                }

                chars[idx] = (char) (chars[idx] ^ (50 ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            if ((pos += chunkLength) >= packedLength)
                break;

            chunkLength = packed.charAt(pos);
        }

        packed = "";
        packedLength = "".length();
        chunkLength = '\u0007';
        pos = -1;

        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            pos++;

            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

            for (int idx = 0; idx < chars.length; idx++)
            {
                int mask;

                switch (idx % 7)
                {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 24;
                        break;
                }

                chars[idx] = (char) (chars[idx] ^ (59 ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            if ((pos += chunkLength) >= packedLength)
                break;

            chunkLength = packed.charAt(pos);
        }

        strings = decoded;
    }

    public static void setHelpers(RefractionHelper[] value) {helpers=value;}

    public static RefractionHelper[] getHelpers() { return helpers; }

    private static Exception wrapException(Exception ex) { return ex; }
}
