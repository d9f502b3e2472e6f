package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeSettings2
{
    public enum DelayTimeKind { Normal }
    public enum DelayTimeMode { None, ZeroMean, TieToAnother }
    public enum ElevationMode { FixedElevation, FixedDepth; public String Description = name(); }
    public enum ReferenceType { FixedElevation, FixedDepth, RefractorSurface, Surface; public String Description = name(); }
    public enum RefractorUsageMode { AlwaysUseDeepestRefractor, JustUseIntermediateDatum }
}
