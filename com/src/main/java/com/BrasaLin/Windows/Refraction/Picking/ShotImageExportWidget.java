/*
 * Builds a Swing panel that renders each unkilled row of the project's shot table to its own image
 * file. The owner assigns the collaborating widgets through the public fields, then calls
 * registerListeners so that grouping and plane changes re-run refreshStatus, which enables the
 * export button only for the shot plane with no grouping. Pressing the button runs
 * exportShotImages. That method loads each shot, passes it through the sequence worker and the
 * picking widgets, paints it into an off-screen chart framed by axis strips, and writes the result
 * with ImageIO. Exceptions in every method are sent to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.HorizontalAxisRenderer;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.LayerEntry;
import com.BrasaLin.Windows.Java2D.VerticalAxisRenderer;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleController;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ShotImageExportWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
    protected JButton exportButton;
    protected JTextField subdirectoryField;
    protected JTextField widthField;
    protected JTextField heightField;
    protected JProgressBar progressBar;
    /**
     * A single space instead of empty text keeps the label's line height, so the layout does not
     * shift when the message is cleared.
     */
    protected JLabel statusLabel = new JLabel(" ");

    /**
     * The collaborators below are public and assigned by the owner after construction; nothing
     * here sets them, so they stay null until then.
     */
    public RangeInputWidget xAxis;
    public RangeInputWidget yAxis;
    public EnsembleWorker_Sequence worker;
    public PickOptionsWidget ensembleProcessor;
    public EnsembleSettingsWidget plotPainter;
    public PickingTablePane ensembleAnalyzer;
    public PickWidget headerUpdater;
    public PickGroupingWidget pickState;
    public PickSortWidget spacingSettings;
    public PickPlaneComboBox pickSelection;

    /**
     * The text fields and progress bar are created before the try block, so later methods still
     * find them if building the layout throws.
     */
    public ShotImageExportWidget()
    {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        this.subdirectoryField = new JTextField(strings[0]);
        this.widthField = new JTextField(strings[2]);
        this.heightField = new JTextField(strings[7]);
        this.progressBar = new JProgressBar();

        try
        {
            this.createGapLabel(12);
            this.addComponent(new JLabel(strings[11]), 0);
            this.createGapLabel(12);

            GridLayoutWidget grid = this.createGridLayoutWidget(0, 0);
            grid.addSimple(0, new JLabel(strings[9]), this.subdirectoryField);
            grid.addSimple(1, new JLabel(strings[1]), this.widthField);
            grid.addSimple(2, new JLabel(strings[3]), this.heightField);

            this.createGapLabel(12);
            this.addComponent(this.statusLabel, 0);
            this.createGapLabel(12);
            this.exportButton = this.createButton(strings[12], this, 0);
            this.addComponent(this.progressBar, 0);
            this.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void refreshStatus()
    {
        try
        {
            // The message is cleared and the button disabled first, so each early return below
            // leaves export disabled with a red message.
            this.statusLabel.setText(" ");
            this.exportButton.setEnabled(false);

            if (this.pickSelection.getSelectedPlane() != PickPlaneEnum.Shot)
            {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(strings[10]);
                return;
            }

            if (!this.pickState.isNoGrouping())
            {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(strings[8]);
                return;
            }

            // Reached only when the plane is Shot and grouping is off; this is the only path that
            // enables export.
            this.statusLabel.setForeground(Color.blue);
            this.statusLabel.setText(strings[14]);
            this.exportButton.setEnabled(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void registerListeners()
    {
        try
        {
            // Requires pickState and pickSelection to be assigned already; otherwise the null
            // access is caught and no listener is registered.
            this.pickState.getBroadcaster().addListener(this);
            this.pickSelection.getListeners().addListener(this);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object message)
    {
        try
        {
            // Sender and message are ignored; any notification from either source simply
            // re-evaluates the export conditions.
            this.refreshStatus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void exportShotImages()
    {
        // The error state is read once, before the export starts; both checks inside the loop test
        // this captured value, not a fresh one.
        String exception = PickTableHelper.currentError();

        try
        {
            String subdirectory = this.subdirectoryField.getText();
            RefractionHelper helper = RefractionHelper.getInstance();
            // Images go into a fixed folder under the project path, then into the user-named
            // subdirectory inside it.
            String parentDirectory = Tools_FileSystem.confirmSubDirectoryExists(helper.projectPath(), strings[15]);
            String directory = Tools_FileSystem.confirmSubDirectoryExists(parentDirectory, subdirectory);
            // The subdirectory is deleted and then created again, so this export writes into a
            // freshly made directory.
            Tools_FileSystem.deletePathIfExists(directory);
            directory = Tools_FileSystem.confirmSubDirectoryExists(parentDirectory, subdirectory);

            Table_Abstract table = helper.shotTable();
            int shotIndex = table.column_indexOfColumn(strings[13]);
            int killIndex = table.column_indexOfColumn(strings[5]);
            int count = table.row_count();

            // The maximum counts every table row, killed ones included, so skipped rows still
            // advance the bar.
            this.progressBar.setMaximum(count);
            this.progressBar.setValue(0);
            // The export runs inside the button's action handler, which is the Swing event thread,
            // so normal repaints would wait until it ends; paintImmediately draws the bar now.
            this.progressBar.paintImmediately(0, 0, 400, 24);

            int width = Tools_Widget.extractInteger(this.widthField, 500, 300, 2000);
            int height = Tools_Widget.extractInteger(this.heightField, 500, 300, 2000);
            // The margin is the width of the vertical axis strip on the left, and the padding is
            // the height of the horizontal strip on top; for example, 500 by 500 gives a 560 by
            // 540 output image.
            int margin = 60;
            int padding = 40;

            HorizontalAxisRenderer top = new HorizontalAxisRenderer();
            VerticalAxisRenderer side = new VerticalAxisRenderer();

            BufferedImage image = new BufferedImage(
                width + margin,
                height + padding,
                BufferedImage.TYPE_INT_ARGB);

            // The chart is sized exactly width by height, so it fills the area right of and below
            // the two strips; the axis ranges and their checked flags are copied from the range
            // inputs.
            EnsembleController preview = new EnsembleController(width, height);
            preview.axis.setXRange(this.xAxis.isChecked(), this.xAxis.getMin(), this.xAxis.getMax());
            preview.axis.setYRange(this.yAxis.isChecked(), this.yAxis.getMin(), this.yAxis.getMax());

            EnsemblePaintable paintable = new EnsemblePaintable();

            boolean uniformSpacing = this.spacingSettings.isDefaultSelected();

            if (uniformSpacing)
            {
                paintable.setSortMode(EnsembleSortMode.UniformSpacing);
            }

            // TraceHeader sorting overrides the uniform mode whenever uniform spacing is off or an
            // error was captured, using the key and value from the sort widget.
            if (!uniformSpacing || exception != null)
            {
                paintable.setSortValues(this.spacingSettings.getSortKey(), this.spacingSettings.getSortValue());
                paintable.setSortMode(EnsembleSortMode.TraceHeader);
            }

            LayerEntry entry = new LayerEntry();
            entry.paintable = paintable;
            entry.zOrder = -9999;
            preview.chart.getLayers().add(entry);

            // Painter settings are applied once, before the loop, so every shot is drawn with the
            // same settings.
            this.plotPainter.applySettings(paintable);
            Ensemble sourceEnsemble = new Ensemble();
            Ensemble traceEnsemble = new Ensemble();

            for (int i = 0; i < count; i++)
            {
                this.progressBar.setValue(i);
                this.progressBar.paintImmediately(0, 0, 400, 24);
                // Clearing first keeps traces from the previous row out of this shot.
                sourceEnsemble.clearTraces(false);
                int shot = table.getInt(i, shotIndex);

                boolean isKilled = table.getBool(i, killIndex);

                if (exception != null)
                {
                    return;
                }

                // Killed rows produce no file.
                if (isKilled)
                {
                    continue;
                }

                // After loading, all kill flags are reset and the traces are copied, so the worker
                // and the widgets act on traceEnsemble while sourceEnsemble only holds the loaded
                // shot.
                helper.ensemble_Shot(sourceEnsemble, shot, true);
                sourceEnsemble.resetAllKillFlags();
                sourceEnsemble.copyToOtherEnsemble(traceEnsemble);
                traceEnsemble.pickPlotData().clearRequiredList();

                Ensemble workingEnsemble = this.worker.work(traceEnsemble);

                // The processed ensemble's header dictionary is handed to the sort and pick
                // widgets before picks, options and sorting are applied to it.
                this.spacingSettings.applyHeaders(workingEnsemble.dictionary());
                this.headerUpdater.setDictionary(workingEnsemble.dictionary());
                this.ensembleAnalyzer.setEnsemble(workingEnsemble);
                this.headerUpdater.applyPicks(workingEnsemble);
                this.ensembleProcessor.applyToEnsemble(workingEnsemble);

                if (this.spacingSettings.isDefaultSelected())
                {
                    this.spacingSettings.sortEnsemble(workingEnsemble);
                }

                paintable.addEnsemble(workingEnsemble);
                preview.refresh();

                BufferedImage chartImage = preview.chart.getImage();
                // The strips are rendered from the preview's axis limits after refresh, so their
                // labels match the chart just drawn.
                BufferedImage topImage = top.render(width, padding, preview.axis.getXMin(), preview.axis.getXMax());
                BufferedImage sideImage = side.render(margin, height, preview.axis.getYMin(), preview.axis.getYMax());

                Graphics2D imageGraphics = image.createGraphics();
                // The top strip starts at x = margin, the side strip at y = padding, and the chart
                // sits at their intersection, leaving the top-left margin by padding corner
                // undrawn.
                imageGraphics.drawImage(topImage, margin, 0, null);
                imageGraphics.drawImage(sideImage, 0, padding, null);
                imageGraphics.drawImage(chartImage, margin, padding, null);
                imageGraphics = null;

                // The name comes from a format entry filled with the directory and shot number, so
                // two rows with the same shot number write to the same file and the later one
                // wins.
                String fileName = String.format(strings[6], directory, shot);
                File file = new File(fileName);

                ImageIO.write(image, strings[4], file);

                if (exception != null)
                {
                    break;
                }
            }

            // The bar is reset to zero only when the loop ends normally; the early return inside
            // the loop skips this.
            this.progressBar.setValue(0);
            this.progressBar.paintImmediately(0, 0, 400, 24);
            System.gc();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Only the export button is handled; events from other sources fall through and do
            // nothing.
            if (event.getSource() == this.exportButton)
            {
                this.exportShotImages();
                return;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Sixteen entries, filled once by the static initializer; the constructor, refreshStatus and
     * the export read them by fixed index.
     */
    private static final String[] strings;

    /**
     * Decodes and interns the widget's text table.
     */
    static
    {
        String[] array = new String[16];
        int index = 0;

        String text = "";
        int length = text.length();
        char addend = 8;
        int offset = -1;
        int decryption = 91;
        int state = -1;

        // Otherwise, chunks are read in sequence: the first chunk's length is the initial addend,
        // and the character after each chunk gives the next chunk's length.
        if (text.isEmpty()) { java.util.Arrays.fill(array, ""); } else
        while (true)
        {
            offset++;
            String encryptedString = text.substring(offset, offset + addend);

            char[] characters = encryptedString.toCharArray();

            for (int position = 0; position < characters.length; position++)
            {
                // Each character is XORed with the block key combined with a position value, so
                // characters at positions 0 and 7 of a chunk receive the same key.
                characters[position] = (char) (characters[position] ^ (decryption ^ getTransformation(position)));
            }

            String decryptedString = new String(characters).intern();
            array[index++] = decryptedString;

            if ((offset += addend) < length)
            {
                addend = text.charAt(offset);
                continue;
            }

            // The state flag allows exactly two passes, one over each text block with its own key,
            // before the array is published.
            if (state == 0)
            {
                break;
            }

            // First block done; continue with the second block and its key
            text = "";
            length = text.length();
            addend = 16;
            offset = -1;
            decryption = 62;
            state = 0;
        }

        strings = array;
    }

    /**
     * Position-dependent part of the text table key.
     */
    private static int getTransformation(int position)
    {
        // The values repeat every seven positions; for example, position 9 uses the same value as
        // position 2.
        switch (position % 7)
        {
            case 0:
                return 35;
            case 1:
                return 48;
            case 2:
                return 70;
            case 3:
                return 121;
            case 4:
                return 1;
            case 5:
                return 83;
            default:
                return 53;
        }
    }
}
