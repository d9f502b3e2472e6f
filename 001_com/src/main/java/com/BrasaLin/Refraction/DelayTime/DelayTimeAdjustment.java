package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeAdjustment
{
    public enum DelayMode { ZeroMean, TieToAnother }
}
