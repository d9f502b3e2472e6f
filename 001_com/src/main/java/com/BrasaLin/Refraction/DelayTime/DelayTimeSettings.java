package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeSettings
{
    public enum DelayChange { Nothing, ModifyWeathering, ModifyElevations }
}
