/*
 * Holds one velocity profile per station of a seismic line, stores them in a binary file and draws
 * their picks. The constructor builds a profile per station with its world coordinates, then
 * writes a new file or reads the stored profiles when the stored count matches. rescale resamples
 * every profile onto a shared time axis and records the first and last stations that have picks.
 * getValues relies on those bounds, so rescale must run first, directly or through setRange or
 * update. getValues returns a station's own samples, the edge profile outside the picked span, or
 * a blend of the nearest picked neighbours; other methods report errors to ExceptionMonitor
 * instead of throwing.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class TraceStack implements Drawable
{
    /**
     * One profile per station, indexed by station number; the list is filled only in the
     * constructor.
     */
    protected ArrayList<SemblanceProfile> traces = new ArrayList<>();
    protected String fileName;
    /**
     * Scratch buffer that getValues fills for interpolated stations; the next such call overwrites
     * it, so callers that keep the result must copy it.
     */
    protected float[] values = new float[10]; // output trace
    protected boolean ready = true;

    /**
     * Sample count, step and start of the shared time axis set by rescale.
     */
    protected int bufferSize;
    protected float spacing;
    protected float offset;
    /**
     * First and last stations holding at least one sample, found by rescale and used by getValues
     * to clamp and to bound the neighbour search.
     */
    protected int firstIndex;
    protected int lastIndex;

    // file access modes: [0] for writing, [1] for reading
    private static final String[] FILE_MODES;

    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 2;
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while(true)
        {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for(int k = 0; k < chars.length; k++)
            {
                int key;
                switch(k % 7)
                {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 107;
                        break;
                    case 4:
                        key = 69;
                        break;
                    case 5:
                        key = 14;
                        break;
                    default:
                        key = 34;
                        break;
                }
                chars[k] = (char)(chars[k] ^ (89 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if(position >= packedLength)
                break;
            segmentLength = packed.charAt(position);
        }
        FILE_MODES = decoded;
    }

    public int count() { return traces.size(); }

    protected SeismicLine line;

    public int getProfileCount() { return traces.size(); }
    public int getPointCount() { return traces.size(); }

    /** Number of velocity picks of all the profiles */
    public int getPickCount()
    {
        int n = 0;
        for (SemblanceProfile t : traces) n += t.getPickCount();
        return n;
    }

    /** World point of a station */
    public float[] getLocation(int i) { return new float[] { (float) traces.get(i).pointX, (float) traces.get(i).pointY }; }

    /** Sets the time axis of the profiles: count samples from start to end */
    public void setRange(float start, float end, int count) { rescale(start, (end - start) / Math.max(1, count - 1), count); }

    /** The velocity profile of a station, tied to the semblance panel of the station */
    public SemblanceProfile getProfile(int i)
    {
        SemblanceProfile profile = getTrace(i);
        // Binds the profile to the line's axis and its station index; without a line the profile
        // is returned unbound.
        if (profile != null && line != null) profile.attach(line.getAxis(), i);
        return profile;
    }

    /** Keeps the edited profiles: resampled on the current axis and saved */
    public void update()
    {
        // Resamples on the current axis before saving, so the file holds profiles on the axis now
        // in use.
        rescale(offset, spacing, bufferSize);
        save();
    }

    public TraceStack(String fileName, int count, SeismicLine line)
    {
        // Starting axis, matching the minimums that rescale enforces.
        bufferSize = 10;
        spacing = 4.0f;
        offset = 0.0f;
        try
        {
            this.fileName = fileName;
            this.line = line;

            for(int i = 0; i < count; i++)
            {
                SemblanceProfile t = new SemblanceProfile();
                t.pointX = line.getPointX(i);
                t.pointY = line.getPointY(i);
                traces.add(t);
            }

            // With no file yet, the empty stack is written at once so a file exists for later
            // reads.
            if(!Tools_FileSystem.exists_file(fileName))
            {
                save();
                return;
            }

            RandomAccessFile file = new RandomAccessFile(fileName, FILE_MODES[1]);

            // The file starts with the profile count; on a mismatch the profiles stay empty
            // instead of being read into the wrong stations.
            int n = file.readInt();
            if(n != count) 
            {
                file.close();
                return;
            }

            for(int j = 0; j < n; j++)
                traces.get(j).read(file);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public SemblanceProfile getTrace(int i)
    {
        // An index out of range is reported and yields null.
        try { return traces.get(i); }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    public int countNonEmpty()
    {
        try
        {
            int count = 0;
            for(SemblanceProfile t : traces)
            {
                if(t.size() > 0)
                    count++;
            }
            return count;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return 0;
    }

    public void rescale(float offset, float spacing, int samples)
    {
        try
        {
            // Enforces at least 10 samples and a step of at least 2, e.g. rescale(0, 1, 5) gives
            // 10 samples spaced 2.
            bufferSize = Math.max(samples, 10);
            values = new float[bufferSize];

            this.spacing = Math.max(spacing, 2);
            this.offset = offset;
            // firstIndex starts high so the first picked station lowers it; when some profile has
            // picks, lastIndex ends at or above firstIndex.
            firstIndex = 1000000;
            lastIndex = 0;

            for(int i = 0; i < traces.size(); i++)
            {
                SemblanceProfile t = traces.get(i);
                t.rescale(this.offset, this.spacing, bufferSize);
                
                if(t.size() > 0)
                {
                    firstIndex = Math.min(firstIndex, i);
                    lastIndex = Math.max(lastIndex, i);
                }
            }            
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public float[] getValues(int index) throws Exception
    {
        try
        {
            // Outside the picked span the edge profile's own array is returned, not the scratch
            // buffer.
            if(index <= firstIndex)
                return traces.get(firstIndex).getValues();
            
            if(index >= lastIndex)
                return traces.get(lastIndex).getValues();

            SemblanceProfile trace = traces.get(index);

            if(trace.size() > 0)
                return trace.getValues();   // return exact trace
                        
            // Inside the span both searches stop by firstIndex and lastIndex at the latest, since
            // those stations hold picks.
            int left = index - 1;
            SemblanceProfile l = traces.get(left);
            while(l.size() < 1)
            {
                left--;
                l = traces.get(left);
            }
            
            int right = index + 1;
            SemblanceProfile r = traces.get(right);
            while(r.size() < 1)
            {
                right++;
                r = traces.get(right);
            }
                        
            // interpolate values from nearest non-empty traces to left and right
            float dx = right - left; 
            // Each neighbour is weighted by the distance to the other one, e.g. left 2, right 6,
            // index 3 gives dx 4, fl 0.25, fr 0.75, so the nearer left profile counts three times
            // as much.
            float fl = (index - left) / dx;
            float fr = (right - index) / dx;

            float[] lv = l.getValues();
            float[] rv = r.getValues();

            for(int i = 0; i < bufferSize; i++)
            {
                values[i] = fr * lv[i] + fl * rv[i];                                
            }

            return values;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }

    public void save()
    {
        try
        {
            // Writes the count and then each profile, the layout the constructor reads back.
            RandomAccessFile file = new RandomAccessFile(fileName, FILE_MODES[0]);

            int n = traces.size();
            file.writeInt(n);

            for(int j = 0; j < traces.size(); j++)
                traces.get(j).write(file);

        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * This stack reports itself never dirty and of size zero, and the range and prepare hooks
     * leave their arguments unchanged.
     */
    @Override
    public boolean isDirty(int i)
    {
        return false;
    }

    @Override
    public int getStackSize(int i)
    {
        return 0;
    }

    @Override
    public void extendRanges(Range_Double x, Range_Double y, int count)
    {
    }

    @Override
    public void extendValueRange(Range_Double range, int i)
    {
    }

    @Override
    public void draw(DrawContext dc, int i)
    {
        try
        {
            Canvas canvas = dc.canvas;
            ViewTransform transform = dc.transform;
            Graphics2D g = dc.graphics;

            g.setColor(Color.black);

            double sx = transform.getScaleX();
            double ox = transform.getOffsetX();
            double sy = transform.getScaleY();
            double oy = transform.getOffsetY();

            for(int j = 0; j < traces.size(); j++)
            {
                SemblanceProfile t = traces.get(j);
                t.screenX = -999999;

                // nominal horizontal projection
                t.screenX = (int)(sx * j + ox);
                t.location = t.screenX;
                
                for(int k = 0; k < t.size(); k++)
                {
                    SemblanceProfile.ProfileSample sample = t.getSample(k);

                    // vertical projection
                    int sy2 = (int)(sy * sample.value + oy);                            

                    // A 5 by 5 square centred on the pick.
                    g.fillRect(t.screenX - 2, sy2 - 2, 5, 5);
                }
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void prepare(DrawContext dc)
    {
    }

}
