package com.BrasaLin.Refraction.DelayTime;

public class TraceOffsetPrep
{
    public enum PanelType { A, B, C; public String Description = name(); }
}
