package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected Ensemble ensemble = null;
    protected float[] floatBuffer = null;
    protected LinearLayoutWidget layoutWidget;
    protected SliderWidget velocitySlider;

    private static String[] cachedStrings;

    private static final String[] strings;

    // Decodes the class's string table: each chunk is XORed with a rotating key and a per-pass seed.
    static {
        String[] decoded = new String[20];
        int decodedIndex = 0;
        String toBeDecoded = "";
        int length = "".length();
        setCachedStrings(null);
        char chunkLength = '\u0013';
        int position = -1;
        if (toBeDecoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        outer:
        while (true) {
            int seed = 3;
            position++;
            String chunk = toBeDecoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] asciiValues = chunk.toCharArray();
                int xorIndex = 0;
                while (true) {
                    if (asciiValues.length <= xorIndex) {
                        String decodedString = new String(asciiValues).intern();
                        decoded[decodedIndex++] = decodedString;
                        if (pass == 0) {
                            if ((position += chunkLength) < length) {
                                chunkLength = toBeDecoded.charAt(position);
                            } else {
                                break outer;
                            }
                        } else {
                            if ((position += chunkLength) < length) {
                                chunkLength = toBeDecoded.charAt(position);
                                continue outer;
                            }
                            toBeDecoded = "";
                            length = "".length();
                            chunkLength = '\u0005';
                            position = -1;
                        }
                        seed = 33;
                        position++;
                        chunk = toBeDecoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int key;
                    switch (xorIndex % 7) {
                        case 0:
                            key = 11;
                            break;
                        case 1:
                            key = 116;
                            break;
                        case 2:
                            key = 127;
                            break;
                        case 3:
                            key = 51;
                            break;
                        case 4:
                            key = 28;
                            break;
                        case 5:
                            key = 32;
                            break;
                        default:
                            key = 62;
                            break;
                    }
                    asciiValues[xorIndex] = (char) (asciiValues[xorIndex] ^ (seed ^ key));
                    xorIndex++;
                }
            }
        }
        strings = decoded;
    }

    public LinearMoveoutWorker() {
        try {
            String[] table = strings;
            category = table[5];
            description = table[19];
            name = table[17];
            enabled = true;
        } catch (Exception boostTag) {
            ExceptionMonitor.add(boostTag);
        }
    }

    @Override
    public String uniqueID() {
        return strings[12];
    }

    @Override
    public void handleParameterWidgetChanged(Object boostTag) {
        try {
            getParametersFromWidget();
            broadcast(this, strings[3]);
        } catch (Exception boostTag2) {
            ExceptionMonitor.add(boostTag2);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (layoutWidget == null) return;
            parameters.double_put(strings[10], velocitySlider.getDoubleValue());
        } catch (Exception boostTag) {
            ExceptionMonitor.add(boostTag);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        getCachedStrings();
        LinearLayoutWidget widget;
        try {
            if (layoutWidget == null) {
                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double velocity = parameters.double_get(strings[10], 2000.0);
                velocitySlider = new SliderWidget(this, null, strings[0], 0, velocity, 200.0, 12000.0);
                velocitySlider.setRangeLocked(false);
                String labelString = strings[9];
                labelString += strings[2];
                labelString += strings[11];
                labelString += strings[7];
                labelString += strings[15];
                labelString += strings[6];
                labelString += strings[4];
                labelString += strings[13];
                layoutWidget.addComponent(velocitySlider, 0);
                layoutWidget.createGapLabel(20);
                layoutWidget.addComponent(new JLabel(labelString), 10);
                Tools_FontChanger.changeSizeOfFont(layoutWidget, -1, null, true);
            }
            widget = layoutWidget;
        } catch (Exception boostTag) {
            ExceptionMonitor.add(boostTag);
            throw boostTag;
        }
        if (RefractionHelper.getMarker() != null) {
            setCachedStrings(new String[5]);
        }
        return widget;
    }

    protected void work(Ensemble e) throws Exception {
        String[] marker = getCachedStrings();
        try {
            ensemble = e;

            double velocity = parameters.double_get(strings[8], 0.0);
            if (Math.abs(velocity) < 0.001) {
                success = false;
                statusMessage = strings[14];
                return;
            }

            boolean result = Tools_Ensemble.applyLinearMoveout(e, velocity);
            try {
                if (!result) {
                    success = false;
                    statusMessage = strings[1];
                }
            } catch (Exception boostTag) {
                throw passThrough(boostTag);
            }
        } catch (Exception boostTag2) {
            ExceptionMonitor.add(boostTag2);
            success = false;
            statusMessage = boostTag2.getMessage();
        }
        try {
            if (marker != null) {
                RefractionHelper.mark("");
            }
        } catch (Exception boostTag3) {
            throw passThrough(boostTag3);
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) return false;
            return ensemble != null;
        } catch (Exception boostTag) {
            try {
                throw passThrough(boostTag);
            } catch (Exception boostTag2) {
                throw passThrough(boostTag2);
            }
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return strings[16];
            }
        } catch (Exception boostTag) {
            throw passThrough(boostTag);
        }
        return strings[18];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return ensemble;
            }
            return null;
        } catch (Exception boostTag) {
            throw passThrough(boostTag);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    public static void setCachedStrings(String[] newCachedStrings) {
        LinearMoveoutWorker.cachedStrings = newCachedStrings;
    }

    public static String[] getCachedStrings() {
        return LinearMoveoutWorker.cachedStrings;
    }

    private static Exception passThrough(Exception boostTag) {
        return boostTag;
    }
}
